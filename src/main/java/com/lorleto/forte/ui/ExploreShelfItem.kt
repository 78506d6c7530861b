/*
 * Adapts a home shelf into a lazy-list item by forwarding the shelf, track actions, playback state
 * and playlist callback to ExploreShelfRow.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.data.YtAccount

class ExploreShelfItem(
    private val shelf: YtAccount.HomeShelf,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val onOpenYtPlaylist: (String) -> Unit,
    private val favoriteIds: State<Set<String>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // favoriteIds.value is read here during composition, so any change to the favourite set
        // recomposes the row.
        ExploreShelfRow(
            shelf,
            actions,
            favoriteIds.value,
            currentTrackId,
            isPlaying,
            onOpenYtPlaylist,
        )
    }
}
