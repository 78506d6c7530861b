package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track

/** Create a local playlist and drop [track] in it. */
suspend fun createPlaylistAndAddTrack(app: ForteApp, name: String, track: Track) {
    // The playlist must exist first, because adding uses the id this call returns.
    val id = app.library.createPlaylist(name)
    app.library.addToPlaylist(id, track)
}
