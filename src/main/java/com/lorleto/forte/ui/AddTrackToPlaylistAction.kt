/*
 * Binds one playlist and one track, so that a later suspending call adds that track to that
 * playlist through the app's library.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.db.PlaylistEntity

internal class AddTrackToPlaylistAction(
    private val app:      ForteApp,
    private val playlist: PlaylistEntity,
    private val track:    Track,
) {
    suspend operator fun invoke() {
        app.library.addToPlaylist(playlist.id, track)
    }
}
