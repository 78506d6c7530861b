package com.lorleto.forte.ui

/**
 * Turns a per-item content type into a per-index one; the index must lie within items.
 */
private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
