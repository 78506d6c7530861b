/*
 * Draws the track row for one list index, flagging it as favorite, current or playing from values
 * captured at construction; clicking plays that track within the list held in tracks, under title.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lorleto.forte.data.Track

class MixScreenItemsDefault4(
    private val items: List<Track>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val tracks: MutableState<List<Track>?>,
    private val title: String,
    private val favoriteIds: State<Set<String>>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val track = items[index]
        TrackRow(
            track = track,
            actions = actions,
            isFavorite = track.id in favoriteIds.value,
            isCurrent = track.id == currentTrackId,
            isPlaying = isPlaying,
            onClick = remember(actions, track, tracks, title) {
                { actions.play(track, tracks.value ?: emptyList(), title) }
            },
        )
    }
}
