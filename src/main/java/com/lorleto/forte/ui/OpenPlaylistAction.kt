/*
 * Click handler that opens the card's playlist by passing its browseId to the callback.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

internal class OpenPlaylistAction(
    private val onOpenYtPlaylist: (String) -> Unit,
    private val card: YtAccount.HomeCard,
) : () -> Unit {
    override fun invoke() {
        onOpenYtPlaylist(card.browseId)
    }
}
