/*
 * Maps a lazy-list index to a content type by applying contentType to that element.
 */
package com.lorleto.forte.ui

internal class ItemTypeFromList2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
