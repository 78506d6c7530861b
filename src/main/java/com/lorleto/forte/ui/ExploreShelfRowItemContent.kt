/*
 * Draws one shelf card for a lazy row: invoke takes the card at the given index in items and lays
 * out a 156dp-wide column of artwork, title and subtitle. A tap anywhere on the column passes that
 * card to onOpenYtPlaylist.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lorleto.forte.data.YtAccount

/** Item content of a shelf row: an artwork card that opens its playlist when tapped. */
internal class ExploreShelfRowItemContent(
    private val items: List<YtAccount.HomeCard>,
    private val onOpenYtPlaylist: (YtAccount.HomeCard) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or the lookup throws.
        val card = items[index]
        // The click lambda is remembered with onOpenYtPlaylist and card as keys, so it is rebuilt
        // only when one of them changes.
        Column(
            Modifier
                .width(156.dp)
                .clickable(onClick = remember(onOpenYtPlaylist, card) { { onOpenYtPlaylist(card) } }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The artwork is 156dp square, the same as the column width, so the image spans the
            // card.
            Artwork(
                card.thumbUrl,
                card.title,
                size = 156.dp,
                corner = ForteGlass.radiusArtwork,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                card.title,
                color = Color.White,
                style = ForteType.cardTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null subtitle becomes an empty string, so this Text is still laid out.
            Text(
                card.subtitle.orEmpty(),
                color = ForteColors.textDim,
                style = ForteType.cardSub,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
