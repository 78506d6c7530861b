package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

/**
 * Maps a list index to the key of the track at that index.
 */
class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Track>,
) : Function1<Int, Any?> {
    /**
     * Throws if index is outside items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
