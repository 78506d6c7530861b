package com.lorleto.forte.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lorleto.forte.data.Track

/**
 * Opens the YouTube create flow for this track first, then clears the picker so the two
 * dialogs never show together.
 */
private fun onCreateYtClick(
    track: Track,
    creatingYtForTrack: MutableState<Track?>,
    playlistPickerTrack: MutableState<Track?>,
) {
    setCreatingYtForTrack(creatingYtForTrack, track)
    setPlaylistPickerTrack(playlistPickerTrack, null)
}

@Composable
internal fun ForteRootCreateYtPlaylistRow(
    track: Track,
    creatingYtForTrack: MutableState<Track?>,
    playlistPickerTrack: MutableState<Track?>,
) {
    // The click handler is remembered and only rebuilt when the track changes.
    // The handler is rebuilt when track changes, so a click never acts on an earlier track.
    val onClick = remember(track) { { onCreateYtClick(track, creatingYtForTrack, playlistPickerTrack) } }
    TextButton(onClick) { Text("New YouTube playlist") }
}
