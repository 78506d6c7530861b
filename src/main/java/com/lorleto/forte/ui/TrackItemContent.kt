/*
 * Builds one track row in a lazy list from its index, marking it favorite when its id is in
 * favoriteIds and current when it equals currentTrackId.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.data.PlaylistPage
import com.lorleto.forte.data.Track

class TrackItemContent(
    private val items: List<Track>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val visible: List<Track>,
    private val page: MutableState<PlaylistPage?>,
    private val favoriteIds: State<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, since it is used without a bounds check.
        val track = items[index]
        TrackRow(
            track = track,
            actions = actions,
            isFavorite = favoriteIds.value.contains(track.id),
            isCurrent = track.id == currentTrackId,
            isPlaying = isPlaying,
            onClick = YtPlaylistTrackPlay(actions, track, visible, page),
        )
    }
}
