package com.lorleto.forte.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lorleto.forte.data.Track

/**
 * Starts playlist creation for this track, then closes the picker so only the create flow
 * stays open.
 */
private fun onCreateClick(track: Track, creatingForTrack: MutableState<Track?>, playlistPickerTrack: MutableState<Track?>) {
    setCreatingForTrack(creatingForTrack, track)
    setPlaylistPickerTrack(playlistPickerTrack, null)
}

@Composable
internal fun ForteRootCreatePlaylistRow(
    track: Track,
    creatingForTrack: MutableState<Track?>,
    playlistPickerTrack: MutableState<Track?>,
) {
    // The click handler is remembered and only rebuilt when the track changes.
    // The lambda captures the current track, so a stale one would create the playlist
    // for the wrong track.
    val onClick = remember(track) { { onCreateClick(track, creatingForTrack, playlistPickerTrack) } }
    TextButton(onClick) { Text("New playlist") }
}
