package com.lorleto.forte.data

/** Every album in the user's FEmusic_liked_albums library shelves, deduped by id. */
suspend fun likedAlbums(): List<YtAccount.HomeCard> {
    val shelves = YtAccount.browseShelves("FEmusic_liked_albums")
    val all = shelves.flatMap { it.cards }
    val seen = HashSet<String>()
    // A repeated browseId fails seen.add, so each id keeps its first card in order.
    return all.filter { seen.add(it.browseId) }
}
