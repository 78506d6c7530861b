package com.lorleto.forte.ui

/** Maps an item index to the content type of the item at that index. */
class LibraryItemsDefault11(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Function1<Int, Any?> {
    /**
     * The index must lie within items; the content type may be null.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
