package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

// Maps a list index to the content type of the item at that index.
class ItemContentTypeAt(
    private val contentType: (Track?) -> Any?,
    private val items: List<Track?>
) : (Int) -> Any? {
    /**
     * The index must be within items. A null entry reaches contentType as null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
