/*
 * Maps a list index to the content type of the item there.
 */
package com.lorleto.forte.ui

class ItemContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
