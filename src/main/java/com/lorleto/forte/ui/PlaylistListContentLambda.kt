package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.data.db.PlaylistTrackEntity
import kotlinx.coroutines.CoroutineScope

// Builds the lazy-list content of a playlist from the captured screen state.
class PlaylistListContentLambda(
    val rows: State<List<PlaylistTrackEntity>>,
    val filter: MutableState<String>,
    val trackActions: TrackActions,
    val currentTrackId: String?,
    val playing: Boolean,
    val playlist: PlaylistEntity,
    val coroutineScope: CoroutineScope,
    val app: ForteApp,
    val favoriteIds: State<Set<String>>,
) : (LazyListScope) -> Any? {

    override fun invoke(scope: LazyListScope): Any? {
        // playlistListContent must take its arguments in this order with the scope last.
        return playlistListContent(rows, filter, trackActions, currentTrackId, playing, playlist, coroutineScope, app, favoriteIds, scope)
    }
}
