/*
 * Draws one row of the followed-artists lazy list. The item at the given index becomes a tappable
 * row with its artwork and name, and a tap hands its channel URL to the open callback.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.data.db.FollowEntity

class ArtistsListItem(
    private val items: List<FollowEntity>,
    private val onOpenArtist: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index reads straight into the captured list, so it must be within the bounds of the
        // same list that the lazy list counts.
        val artist = items[index]
        // Clip comes before clickable so the tap feedback stays inside the 14 dp rounded shape,
        // and padding comes after so the padded area is also clickable.
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable { onOpenArtist(artist.channelUrl) }
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Artwork(artist.avatarUrl, artist.name, 52.dp, 26.dp)
            Spacer(Modifier.width(12.dp))
            Text(artist.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
