/*
 * Builds one row of a user playlist in a lazy list: the stored entity at the given index becomes a
 * track shown in a TrackRow next to a remove button. Both click handlers are objects created
 * inside remember and keyed on what they capture, so recompositions with unchanged inputs reuse
 * the same handler.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.data.db.PlaylistTrackEntity

import kotlinx.coroutines.CoroutineScope

internal class UserPlaylistItemContent(
    private val items: List<PlaylistTrackEntity>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val rowsState: State<List<PlaylistTrackEntity>>,
    private val playlist: PlaylistEntity,
    private val coroutineScope: CoroutineScope,
    private val app: ForteApp,
    private val favoriteIdsState: State<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val entity = items[index]
        val track = entity.toTrack()
        Row(
            Modifier,
            verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the TrackRow the width the remove button leaves free;
            // favoriteIdsState is read during composition, so a change to that set recomposes the
            // row.
            TrackRow(
                track = track,
                actions = actions,
                isFavorite = track.id in favoriteIdsState.value,
                isCurrent = track.id == currentTrackId,
                isPlaying = isPlaying,
                modifier = Modifier.weight(1f),
                onClick = remember(actions, track, rowsState, playlist) {
                    UserPlaylistTrackClick(actions, track, playlist, rowsState)
                },
            )
            // The remove handler is keyed on the entity itself, so it is rebuilt whenever this row
            // shows a different entity.
            IconButton(
                onClick = remember(coroutineScope, app, entity) {
                    RemoveRowAction(coroutineScope, app, entity)
                },
                enabled = true,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Убрать из плейлиста",
                )
            }
        }
    }
}
