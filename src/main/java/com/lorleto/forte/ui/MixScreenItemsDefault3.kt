/*
 * Returns the content type, possibly null, of the item at an index.
 */
package com.lorleto.forte.ui

class MixScreenItemsDefault3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
