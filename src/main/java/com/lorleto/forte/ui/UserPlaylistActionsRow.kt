/*
 * Lays out a user playlist's header from shared Compose state. The buttons only set the showRename
 * or showDelete flags, leaving any dialogs to whatever reads them, and the filter field writes its
 * text straight back into filter.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.data.db.PlaylistTrackEntity

// Playlist header: rename/delete buttons, a filter field for long lists and the play/shuffle row.
internal class UserPlaylistActionsRow(
    private val actions: TrackActions,
    private val playlist: PlaylistEntity?,
    private val showRename: MutableState<Boolean>,
    private val showDelete: MutableState<Boolean>,
    private val rows: State<List<PlaylistTrackEntity>>,
    private val filter: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        Row(Modifier.padding(start = 12.dp, top = 4.dp)) {
            TextButton(onClick = { showRename.value = true }) { Text("Rename") }
            TextButton(onClick = { showDelete.value = true }) { Text("Delete") }
        }
        // The filter field appears only above 8 rows: 9 rows show it, 8 do not.
        if (rows.value.size > 8) ListFilterField(filter.value, { filter.value = it })
        if (rows.value.isNotEmpty()) {
            // Rows become tracks on each recomposition; the emptiness check keeps first() from
            // throwing, and a null playlist falls back to the title Playlist.
            val trackList = rows.value.map { it.toTrack() }
            PlayShuffleRow(
                { actions.play(trackList.first(), trackList, playlist?.name ?: "Playlist") },
                {
                    val shuffled = trackList.shuffled()
                    actions.play(shuffled.first(), shuffled, playlist?.name ?: "Playlist")
                }
            )
        }
    }
}
