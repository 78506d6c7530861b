package com.lorleto.forte.data

/** The account's playlists (its own and the ones it saved), from the library playlists browse. */
suspend fun YtAccount.accountPlaylists(): List<YtAccount.AccountPlaylist> =
    browseShelves("FEmusic_liked_playlists").flatMap { it.cards }.distinctBy { it.browseId }
        .map { YtAccount.AccountPlaylist(it.browseId, it.title, it.subtitle, it.thumbUrl) }
