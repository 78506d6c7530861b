package com.lorleto.forte.ui

import com.lorleto.forte.data.db.FollowEntity

// Resolves the lazy-list content type of the item at the given index.
class ArtistsListContentTypeLambda(
    private val contentType: (FollowEntity) -> Any?,
    private val items: List<FollowEntity>,
) : (Int) -> Any? {
    /**
     * index must lie within items, as with the key lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
