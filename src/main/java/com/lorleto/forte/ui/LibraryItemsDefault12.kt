/*
 * Draws one row of a lazy list of followed artists, picked from items by index. The row shows the
 * artist's avatar as rounded artwork beside the name, and a tap anywhere on it passes that artist
 * to onOpenArtist.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.data.db.FollowEntity

class LibraryItemsDefault12(
    private val items: List<FollowEntity>,
    private val onOpenArtist: (FollowEntity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, or this lookup throws.
        val artist = items[i]
        // clickable comes before padding, so taps on the padded margin also count.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenArtist(artist) }
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A corner of half the 52 dp size makes the artwork a circle.
            Artwork(url = artist.avatarUrl, contentDescription = artist.name, size = 52.dp, corner = 26.dp)
            Spacer(Modifier.width(12.dp))
            Text(artist.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
