/*
 * Draws one row of an artist screen's lazy track list from its index. It looks up the track, works
 * out whether it is a favorite and whether it is the current track, then hands these and a
 * remembered click handler to TrackRow.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

internal class ArtistScreenItemContent(
    private val items: List<Track>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val topSongs: MutableState<List<Track>>,
    private val channel: MutableState<YtAccount.ChannelPage?>,
    private val favoriteIds: State<Set<String>>,
) {

    /**
     * The operator lets an instance be called like a function; index must be within items, or
     * List.get throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        // Reading favoriteIds.value inside the composable makes this row recompose when the
        // favorite set is replaced.
        val isFav = favoriteIds.value.contains(track.id)
        val isCurrent = track.id == currentTrackId

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(horizontal = 16.dp),
        ) {
            // The click handler is kept across recompositions until one of its inputs changes.
            val onClick = remember(actions, track, topSongs, channel) {
                // The remember keys compare the topSongs and channel holders, not their contents,
                // so setting a new value inside them keeps the same handler.
                PlayTrackClick(actions, track, topSongs, channel)
            }
            TrackRow(
                track = track,
                actions = actions,
                isFavorite = isFav,
                isCurrent = isCurrent,
                isPlaying = isPlaying,
                onClick = onClick,
            )
        }
    }
}
