/*
 * Click action that opens an account playlist's tracks, passing its browseId and title to the
 * callback.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

private class YtPlaylistClick(
    private val onOpenYtPlaylistTracks: (String, String) -> Unit,
    private val playlist: YtAccount.AccountPlaylist,
) : () -> Unit {
    override fun invoke() {
        onOpenYtPlaylistTracks(playlist.browseId, playlist.title)
    }
}
