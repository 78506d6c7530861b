/*
 * Draws one clickable row for a locally stored playlist entity inside a lazy list, showing its
 * name in white. The lazy list calls invoke once per visible index, and the row reads the matching
 * entity from the list captured at construction. A click runs the handler built by the
 * playlistClick overload that takes the app before the playlist, which shares the coroutine scope
 * and the pickerTrack state with the account rows.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.db.PlaylistEntity
import kotlinx.coroutines.CoroutineScope

/** Row of the playlist picker for a local playlist; clicking it adds [track] to that playlist. */
internal class ForteRootPlaylistItem(
    private val items: List<PlaylistEntity>,
    private val coroutineScope: CoroutineScope,
    private val app: ForteApp,
    private val track: Track,
    private val pickerTrack: MutableState<Track?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Items is indexed directly, so an index outside 0 until items.size throws.
        val playlist = items[index]
        // The modifier order matches the account row: clip, then clickable, then padding, so
        // ripple and hit area both follow the rounded, padded shape.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(
                    onClick = remember(coroutineScope, app, playlist, track) {
                        // The remember keys list app before playlist here, but they are compared
                        // as a set of values, so the lambda is rebuilt only when one of the four
                        // changes.
                        playlistClick(coroutineScope, pickerTrack, app, playlist, track)
                    },
                )
                .padding(horizontal = 6.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The entity's name field is shown here, where account rows show a title field.
            Text(
                text = playlist.name,
                color = Color.White,
                fontSize = 15.sp,
            )
        }
    }
}
