/*
 * Maps a list index to the key of the item there.
 */
package com.lorleto.forte.ui

class ItemKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
