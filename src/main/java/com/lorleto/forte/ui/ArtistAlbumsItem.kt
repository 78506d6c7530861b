/*
 * Renders an artist's albums as a titled, horizontally scrolling row of 150 dp artwork cards, each
 * opening its album's URL through the supplied callback. The album list is read from a
 * MutableState, so replacing its value recomposes the row with the new cards. Spacing around the
 * header mirrors the About section's layout.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.AlbumRef

internal class ArtistAlbumsItem(
    private val albums: MutableState<List<AlbumRef>>,
    private val onOpenYtPlaylist: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(20.dp))
        SectionHeader("Albums", modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(10.dp))
        // Padding comes after horizontalScroll, so the 16 dp inset sits inside the scrolling
        // content and scrolls away with the first and last cards.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // An empty list still shows the header with an empty row. Each click lambda is
            // remembered per callback and album, so the same instance is reused across
            // recompositions until either changes.
            albums.value.forEach { ref ->
                Column(
                    modifier = Modifier
                        .width(150.dp)
                        .clickable(onClick = remember(onOpenYtPlaylist, ref) { { onOpenYtPlaylist(ref.url) } }),
                ) {
                    // The artwork size equals the column width, so the single-line title below is
                    // cut with an ellipsis at the same 150 dp.
                    Artwork(
                        url = ref.thumbUrl,
                        contentDescription = ref.title,
                        size = 150.dp,
                        corner = ForteGlass.radiusArtwork,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = ref.title,
                        color = Color.White,
                        style = ForteType.cardTitle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
