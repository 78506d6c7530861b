package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

// Maps a list index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Track?) -> Any?,
    private val items: List<Track?>
) : (Int) -> Any? {
    /**
     * The index must be within items. A null entry reaches key as null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
