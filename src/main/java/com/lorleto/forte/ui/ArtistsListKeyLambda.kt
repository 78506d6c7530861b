package com.lorleto.forte.ui

import com.lorleto.forte.data.db.FollowEntity

// Resolves the lazy-list key of the item at the given index.
class ArtistsListKeyLambda(
    private val key: (FollowEntity) -> Any?,
    private val items: List<FollowEntity>,
) : (Int) -> Any? {
    /**
     * index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
