/*
 * Produces the lazy-list item for one home shelf by handing its data to ExploreShelfRow.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lorleto.forte.data.YtAccount

/**
 * favoriteIds is read through .value inside the lambda, so a change to the favorite set recomposes
 * this row.
 */
internal fun HomeShelfItem(
    shelf: YtAccount.HomeShelf,
    actions: TrackActions,
    currentTrackId: String,
    isPlaying: Boolean,
    onOpenYtPlaylist: (String) -> Unit,
    favoriteIds: State<Set<String>>,
): @Composable LazyItemScope.() -> Unit = {
    ExploreShelfRow(
        shelf = shelf,
        actions = actions,
        favoriteIds = favoriteIds.value,
        currentTrackId = currentTrackId,
        isPlaying = isPlaying,
        onOpenYtPlaylist = onOpenYtPlaylist,
    )
}
