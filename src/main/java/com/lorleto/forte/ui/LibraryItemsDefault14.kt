/*
 * Looks up items[index] and returns the key function's result for it.
 */
package com.lorleto.forte.ui

class LibraryItemsDefault14(private val key: (Any?) -> Any, private val items: List<Any?>) :
    Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
