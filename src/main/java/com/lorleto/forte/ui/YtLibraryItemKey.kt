/*
 * Turns an index into its item's key via the supplied function.
 */
package com.lorleto.forte.ui

private class YtLibraryItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
