package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lorleto.forte.data.Track

/**
 * Renders one track row and marks whether it is a favorite or the current track.
 */
internal class YtLibraryTrackItem(
    private val items: List<Track>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val tracks: MutableState<List<Track>>,
    private val title: String,
    private val favoriteIds: State<Set<String>>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        // Plays the tapped track within the loaded list.
        val onClick = remember(actions, track, tracks, title) {
            { actions.play(track, tracks.value, title) }
        }
        // Reading favoriteIds.value here recomposes the row whenever the favorite set changes.
        // The click handler reads tracks.value when tapped, so playback gets the list as it is
        // then.
        TrackRow(
            track = track, actions = actions, isFavorite = track.id in favoriteIds.value,
            isCurrent = track.id == currentTrackId, isPlaying = isPlaying, onClick = onClick,
        )
    }
}
