/*
 * Maps a lazy-list index to a key by applying key to that element.
 */
package com.lorleto.forte.ui

internal class ItemKeyFromList2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
