/*
 * Turns an index into its item's content type via the supplied function.
 */
package com.lorleto.forte.ui

private class YtLibraryItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
