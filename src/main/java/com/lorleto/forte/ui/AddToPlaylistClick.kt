/*
 * Click handler for adding a track to a local playlist: it first sets the picker track to null,
 * then launches the add in the given scope without waiting for it.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.db.PlaylistEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddToPlaylistClick(
    private val scope: CoroutineScope,
    private val playlistPickerTrack: MutableState<Track?>,
    private val app: ForteApp,
    private val playlist: PlaylistEntity,
    private val track: Track,
) : () -> Unit {
    override operator fun invoke() {
        setPlaylistPickerTrack(playlistPickerTrack, null)
        scope.launch { AddTrackToPlaylistAction(app, playlist, track)() }
    }
}
