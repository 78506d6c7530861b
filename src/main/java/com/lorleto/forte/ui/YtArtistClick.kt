/*
 * Click action that opens an artist by passing the card's browseId to the callback.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

internal class YtArtistClick(
    private val onOpenArtist: (String) -> Unit,
    private val artist: YtAccount.HomeCard,
) : () -> Unit {
    override fun invoke() {
        onOpenArtist(artist.browseId)
    }
}
