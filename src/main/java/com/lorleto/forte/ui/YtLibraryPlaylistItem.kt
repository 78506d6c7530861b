/*
 * Renders one row of a lazy list of account playlists, chosen by index from the list held at
 * construction. Invoking the instance builds a full-width tappable row with artwork, a one-line
 * title and an optional subtitle. Tapping the row passes the playlist's browseId and title to the
 * callback given at construction.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorleto.forte.data.YtAccount

internal class YtLibraryPlaylistItem(
    private val items: List<YtAccount.AccountPlaylist>,
    private val onOpenYtPlaylistTracks: (String, String) -> Unit,
) {
    /**
     * The index must lie within items, or the lookup below throws IndexOutOfBoundsException.
     */
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val pl = items[index]
        // Opens the track list of the tapped playlist.
        val onClick = remember(onOpenYtPlaylistTracks, pl) {
            { onOpenYtPlaylistTracks(pl.browseId, pl.title) }
        }
        // clickable comes before padding, so the tap target includes the 20dp horizontal and 8dp
        // vertical padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Artwork(pl.thumbUrl, pl.title, size = 52.dp)
            Spacer(Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title is capped at one line with an ellipsis, while the subtitle below has
                // no line limit.
                Text(
                    text = pl.title, color = Color.White, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When the subtitle is null, only the title is shown in the column.
                pl.subtitle?.let {
                    Text(
                        text = it, color = ForteColors.textDim, fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
