/*
 * Click action that opens a card's tracks, passing its browseId and title to the supplied
 * callback.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

internal class YtAlbumClick(
    private val onOpenYtPlaylistTracks: (playlistId: String, title: String) -> Unit,
    private val album: YtAccount.HomeCard,
) : () -> Unit {
    override fun invoke() {
        onOpenYtPlaylistTracks(album.browseId, album.title)
    }
}
