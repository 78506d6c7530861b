package com.lorleto.forte.data

/** Ids of the liked songs. */
suspend fun YtAccount.likedIds(): Set<String> = YtAccount.likedSongs().map { it.id }.toSet()
