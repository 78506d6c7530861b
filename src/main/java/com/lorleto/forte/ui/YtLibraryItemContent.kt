/*
 * Draws one row of a lazy list of account library cards, showing artwork, a one-line title and an
 * optional subtitle. The class holds the card list and the open-tracks callback, and the list
 * calls it with a row index. Tapping the row opens that card's tracks through a YtAlbumClick built
 * from the card.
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

internal class YtLibraryItemContent(
    private val items: List<YtAccount.HomeCard>,
    private val onOpenYtPlaylistTracks: (playlistId: String, title: String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items; an index past the end throws IndexOutOfBoundsException.
        val album = items[index]
        // Remembered per callback and card, so the same click object is reused across
        // recompositions until either changes; a different card at this index gets a new one.
        val onClick = remember(onOpenYtPlaylistTracks, album) { YtAlbumClick(onOpenYtPlaylistTracks, album) }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Artwork(
                url = album.thumbUrl,
                contentDescription = album.title,
                size = 52.dp,
                corner = 12.dp
            )
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A long title is cut to one line ending in an ellipsis rather than wrapping.
                Text(
                    text = album.title,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // When the card has no subtitle the second line is left out entirely.
                album.subtitle?.let { txt ->
                    Text(
                        text = txt,
                        color = ForteColors.textDim,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
