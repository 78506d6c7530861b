/*
 * Renders one recent-search entry of a lazy list, chosen by index, as a 56 dp row with a history
 * badge, the query text and a close button. Tapping the row runs a RecentSearchClick built from
 * the view model, app and shared recents state. The close button runs a RemoveRecentClick built
 * from the app and the same state.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorleto.forte.ForteApp

internal class RecentItemContent(
    private val items: List<String>,
    private val vm: SearchViewModel,
    private val recents: MutableState<List<String>>,
    private val app: ForteApp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the index must come from a count taken over this same
        // list.
        val query = items[index]
        // The keys match every value passed to RecentSearchClick, so the handler is reused until
        // any of them changes.
        val onSelectRecent = remember(vm, query, recents, app) {
            RecentSearchClick(
                recent = query,
                vm = vm,
                app = app,
                recents = recents,
            )
        }
        // clickable comes before padding, so the tap area spans the full row width, including the
        // 20 dp insets.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clickable(onClick = onSelectRecent)
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Clipping before background paints the chip fill only inside the circle.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(ForteGlass.chipFill),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.History,
                    contentDescription = null,
                    tint = ForteColors.textDim,
                    modifier = Modifier.size(18.dp),
                )
            }
            Spacer(Modifier.width(12.dp))

            Text(
                text = query,
                color = Color.White,
                fontSize = 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )

            // Keyed on the three values that the remove handler captures.
            val onRemoveRecent = remember(app, query, recents) {
                RemoveRecentClick(
                    recent = query,
                    app = app,
                    recents = recents,
                )
            }

            // The button handles its own tap, so removing an entry does not also run the row's
            // select action.
            IconButton(
                onClick = onRemoveRecent,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Ta bort",
                    tint = ForteColors.textDim,
                    modifier = Modifier.size(16.dp),
                )
            }
        }
    }
}
