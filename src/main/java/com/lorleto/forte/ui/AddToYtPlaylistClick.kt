/*
 * Click handler for adding a track to a YouTube account playlist by its browse id: it sets the
 * picker track to null, then runs the add in the scope and shows a message for the outcome.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.addToYtPlaylist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddToYtPlaylistClick(
    private val scope: CoroutineScope,
    private val playlistPickerTrack: MutableState<Track?>,
    private val playlist: YtAccount.AccountPlaylist,
    private val track: Track,
    private val app: ForteApp,
) : () -> Unit {
    override operator fun invoke() {
        setPlaylistPickerTrack(playlistPickerTrack, null)
        scope.launch {
            // runCatching turns any thrown exception into a failure result, so the coroutine shows
            // the refusal message instead of failing.
            val result = runCatching { YtAccount.addToYtPlaylist(playlist.browseId, track.id) }
            if (result.isSuccess) {
                app.showMessage("Added to \"" + playlist.title + "\" on YouTube")
            }
            if (result.isFailure) {
                app.showMessage("YouTube refused that add \u2014 nothing was saved there.")
            }
        }
    }
}
