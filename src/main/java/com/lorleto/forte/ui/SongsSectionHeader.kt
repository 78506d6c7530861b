/*
 * Draws the Songs heading inside a lazy list item: a white title above a dim subtitle that states
 * how many tracks the list holds.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.data.Track

internal class SongsSectionHeader(val visibleSongs: List<Track>) {
    @Composable
    fun LazyItemScope.Content() {
        Text("Songs", modifier = Modifier.padding(horizontal = 20.dp), color = Color.White, style = ForteType.section)
        // The count comes from the list held by this instance, so an empty list reads "0 songs"
        // and three tracks read "3 songs".
        Text("${visibleSongs.size} songs from favorites, history and downloads", modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp), color = ForteColors.textDim, fontSize = 12.sp)
    }
}
