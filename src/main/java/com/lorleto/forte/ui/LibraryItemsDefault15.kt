/*
 * Returns contentType of items[index]; an index outside items throws.
 */
package com.lorleto.forte.ui

class LibraryItemsDefault15(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
