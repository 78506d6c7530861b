/*
 * Shows one playlist kept on the phone, looked up by id each time the library's playlists emit.
 * Its songs come from a flow remembered for the playlist id. The filter, rename and delete flags
 * are local states shared by the actions row, the song list and the dialogs. Until the playlist is
 * found, or after it is gone, only the header with a generic title and the actions row appear,
 * with no songs and no dialogs. Rename and delete run as coroutines in the screen's scope, and
 * delete runs on the main thread so onDeleted can leave the page.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.data.db.PlaylistTrackEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A playlist kept on this phone: rename, delete, filter, play, shuffle, and its songs to play or remove. */
@Composable
fun UserPlaylistScreen(
    playlistId: Long, actions: TrackActions, currentTrackId: String?, playing: Boolean,
    onBack: () -> Unit, onDeleted: () -> Unit,
) {
    val app = ForteApp.instance
    val scope = rememberCoroutineScope()
    val playlists by app.library.playlists.collectAsState(emptyList())
    val playlist = playlists.find { it.id == playlistId }
    // The flow is remembered per playlist id, so recomposition reuses it while a new id builds a
    // new one.
    val rows = remember(playlistId) { app.library.playlistTracks(playlistId) }.collectAsState(emptyList())
    val favoriteIds = app.library.favoriteIds.collectAsState(emptySet())
    // The filter text is typed in the actions row and read by the song list.
    val filter = remember { mutableStateOf("") }
    val showRename = remember { mutableStateOf(false) }
    val showDelete = remember { mutableStateOf(false) }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
        item { BackHeader(playlist?.name ?: "Playlist", onBack) }
        item { UserPlaylistActionsRow(actions, playlist, showRename, showDelete, rows, filter)() }
        // Songs are listed only once the playlist exists in the collected list.
        if (playlist != null) PlaylistListContentLambda(rows, filter, actions, currentTrackId, playing, playlist, scope, app, favoriteIds)(this)
    }

    // Confirming closes the dialog first, then renames in the background.
    if (playlist != null && showRename.value) {
        CreatePlaylistDialog("Rename playlist", { showRename.value = false }, playlist.name, "Rename") { name ->
            showRename.value = false
            scope.launch { RenamePlaylistTask(app, playlist, name)() }
        }
    }
    if (playlist != null && showDelete.value) {
        // The flag is cleared before the delete starts, so the dialog cannot be confirmed twice
        // from the same showing.
        ConfirmDialog("Delete playlist?", "\"${playlist.name}\" will be removed from this phone.", "Delete", { showDelete.value = false }) {
            showDelete.value = false
            // Main: leaving the page after the delete must run on the main thread.
            scope.launch(Dispatchers.Main) { DeletePlaylistTask(app, playlist, onDeleted)() }
        }
    }
}

/** The playlist's songs matching [filter] (title or artist), or an empty note. */
fun playlistListContent(
    rows: State<List<PlaylistTrackEntity>>, filter: MutableState<String>, actions: TrackActions, currentTrackId: String?,
    playing: Boolean, playlist: PlaylistEntity, scope: CoroutineScope, app: ForteApp, favoriteIds: State<Set<String>>,
    list: LazyListScope,
) {
    // The query is trimmed and matched case-insensitively against the title or artist, and a blank
    // query shows every row. For example, "  beat " matches the artist "The Beatles".
    val q = filter.value.trim()
    val shown = rows.value.filter { q.isEmpty() || it.title.contains(q, true) || it.artist.contains(q, true) }
    // The empty note depends on all rows, not the filtered ones. A filter that matches nothing
    // shows no rows and no note.
    if (rows.value.isEmpty()) list.item { Empty("No songs yet", "Add songs from a song's menu: Add to playlist.") }
    // Rows are keyed by rowId rather than by position, so item state stays with the right row as
    // rows are filtered out or removed.
    list.items(shown.size, { shown[it].rowId }) { i ->
        UserPlaylistItemContent(shown, actions, currentTrackId, playing, rows, playlist, scope, app, favoriteIds)(this, i)
    }
}
