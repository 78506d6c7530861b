/*
 * Lists the playlists stored on the phone. Each row opens its playlist through onPlaylistClick,
 * given the playlist's id.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp

/** The playlists kept on this phone; a tap opens one. */
@Composable
fun PlaylistsListScreen(onPlaylistClick: (Long) -> Unit, onBack: () -> Unit) {
    // Null until the flow emits, so the empty message shows only after an actual empty list
    // arrives, not while loading.
    val playlists by ForteApp.instance.library.playlists.collectAsState(null)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
        item { BackHeader("Playlists", onBack) }
        if (playlists?.isEmpty() == true) item { Empty("No playlists yet", "Create one from the Library tab or a song's menu.") }
        val list = playlists.orEmpty()
        // Rows are keyed through PlaylistsListItemsKey with the playlist id selector. Each row
        // opens its playlist through PlaylistOpenAction.
        items(list.size, PlaylistsListItemsKey({ it.id }, list)) { i -> PlaylistsListItem(list, i) { p -> PlaylistOpenAction(onPlaylistClick, p)() } }
    }
}
