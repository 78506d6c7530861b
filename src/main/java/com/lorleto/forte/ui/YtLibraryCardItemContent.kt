/*
 * Turns a card list into a per-index item lambda for a lazy list: each call reads cards[index], so
 * the list's item count must come from this same list or the lookup throws. The click handler is
 * remembered with onOpenArtist and the card as keys, so it is rebuilt only when either changes.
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

/**
 * Item content for the card list: a clickable row with the card's
 * artwork, its title and, when present, its subtitle. Clicking the row
 * opens the card through [onOpenArtist].
 */
internal fun ytLibraryCardItemContent(
    cards: List<YtAccount.HomeCard>,
    onOpenArtist: (YtAccount.HomeCard) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val card = cards[index]
    val onClick = remember(onOpenArtist, card) { { onOpenArtist(card) } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The artwork is fixed at 52.dp, so with the 12.dp spacer the text column always starts at
        // the same offset.
        Artwork(card.thumbUrl, card.title, 52.dp, 26.dp)
        Spacer(Modifier.width(12.dp))
        Column {
            // The title is held to one line with an ellipsis, so a long title never makes the row
            // taller.
            Text(
                text = card.title,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // With a null subtitle the column holds the title alone, still centered vertically
            // against the artwork.
            if (card.subtitle != null) {
                // Unlike the title, the subtitle has no line limit or ellipsis, so a long subtitle
                // wraps onto more lines.
                Text(
                    text = card.subtitle,
                    color = ForteColors.textDim,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
