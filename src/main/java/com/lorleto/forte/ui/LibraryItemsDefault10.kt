package com.lorleto.forte.ui

/** Maps an item index to the key of the item at that index. */
class LibraryItemsDefault10(private val key: (Any?) -> Any, private val items: List<Any?>) :
    Function1<Int, Any> {
    /**
     * Out-of-range indices throw; returned keys must be unique within the list.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
