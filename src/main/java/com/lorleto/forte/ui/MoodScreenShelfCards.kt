/*
 * Draws one mood shelf as a horizontally scrolling row of cards, one per entry in shelf.cards and
 * in list order. Each card stacks artwork, a title and a subtitle in a 156 dp column. Tapping a
 * card passes its browseId to onOpenYtPlaylist. The cards share only that callback and the row's
 * remembered scroll position.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.YtAccount

class MoodScreenShelfCards(
    private val shelf: YtAccount.HomeShelf,
    private val onOpenYtPlaylist: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The scroll position is remembered across recompositions. The padding comes after
        // horizontalScroll, so it sits inside the scrolled content: the first and last cards are
        // inset 20 dp and still scroll with the rest.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            shelf.cards.forEach { card ->
                val cardAction = remember(onOpenYtPlaylist, card) {
                    { onOpenYtPlaylist(card.browseId) }
                }
                Column(
                    modifier = Modifier
                        .width(156.dp)
                        .clickable(onClick = cardAction),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The artwork is as wide as the column, so the title and subtitle line up
                    // beneath it.
                    Artwork(
                        url = card.thumbUrl,
                        contentDescription = card.title,
                        size = 156.dp,
                        corner = ForteGlass.radiusArtwork,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = card.title,
                        style = ForteType.cardTitle,
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A null subtitle is shown as empty text rather than leaving out this Text.
                    Text(
                        text = card.subtitle ?: "",
                        style = ForteType.cardSub,
                        color = ForteColors.textDim,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
