/*
 * Renders the track at a given index of a lazy search list as a TrackRow. Its favorite and current
 * flags are worked out from the track id. isPlaying is passed unchanged to every row.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lorleto.forte.data.Track

internal class SearchScreenTrackItem(
    private val items: List<Track>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val vm: SearchViewModel,
    private val favoriteIdsState: State<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val t = items[index]
        // Reading favoriteIdsState here makes the row recompose when favorites change. onClick is
        // rebuilt only when actions, track or vm change.
        TrackRow(
            track = t,
            actions = actions,
            isFavorite = favoriteIdsState.value.contains(t.id),
            isCurrent = t.id == currentTrackId,
            isPlaying = isPlaying,
            onClick = remember(actions, t, vm) { SearchScreenTrackAction(actions, t, vm) },
        )
    }
}
