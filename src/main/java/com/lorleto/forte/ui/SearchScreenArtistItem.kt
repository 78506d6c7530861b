/*
 * Renders the artist at a given index of a lazy search list as a clickable row. The row shows a
 * round thumbnail, the artist name and, when present, a detail line. Tapping anywhere on the row
 * passes that artist to onOpenArtist.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.data.ArtistRef

private class SearchScreenArtistItem(
    private val items: List<ArtistRef>,
    private val onOpenArtist: (ArtistRef) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws, so callers must pass one below items.size.
        val artist = items[index]
        // Modifier order matters here. The clip comes before clickable, so the press ripple stays
        // inside the 14dp rounded shape. The padding comes after clickable, so the touch area also
        // covers the 4dp by 8dp padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable(onClick = remember(onOpenArtist, artist) { { onOpenArtist(artist) } })
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Circular avatar.
            Artwork(
                url = artist.thumbUrl,
                contentDescription = artist.name,
                size = 52.dp,
                corner = 26.dp,
            )
            Spacer(Modifier.width(12.dp))
            Column {
                // The name is held to one line and cut with an ellipsis, so a long name never
                // makes the row taller.
                Text(
                    artist.name,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When detail is null, no second Text is emitted and the row shows only the name.
                artist.detail?.let {
                    Text(
                        it,
                        color = ForteColors.textDim,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
