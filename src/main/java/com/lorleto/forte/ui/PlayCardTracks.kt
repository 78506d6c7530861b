/*
 * Loads a home card's playlist and plays it from the first track. If the load throws or yields no
 * tracks, the playlist is opened by browse id instead.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

internal suspend fun playCardTracks(
    actions: TrackActions,
    card: YtAccount.HomeCard,
    onOpenYtPlaylist: (String) -> Unit,
) {
    val page = runCatching { YtAccount.playlistPage(card.browseId) }.getOrNull()
    val list = page?.tracks ?: emptyList()
    if (list.isNotEmpty()) {
        actions.play(list.first(), list, card.title)
    } else {
        onOpenYtPlaylist(card.browseId)
    }
}
