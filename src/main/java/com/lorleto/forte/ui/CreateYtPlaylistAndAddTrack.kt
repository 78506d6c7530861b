package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.addToYtPlaylist
import com.lorleto.forte.data.createYtPlaylist

/**
 * Create a playlist under the signed-in account and drop [track] in it,
 * then tell the user whether both steps went through.
 */
suspend fun createYtPlaylistAndAddTrack(app: ForteApp, name: String, track: Track) {
    // Both steps share one runCatching: adding needs the new playlist id, and a throw from either
    // step shows the same failure message.
    runCatching {
        val playlistId = YtAccount.createYtPlaylist(name)
        YtAccount.addToYtPlaylist(playlistId, track.id)
    }
        .onSuccess { app.showMessage("Created \"$name\" on YouTube and added the song") }
        .onFailure { app.showMessage("YouTube refused that — no playlist was created.") }
}
