package com.lorleto.forte.ui

/**
 * Turns a per-item key into a per-index one; the index must lie within items.
 */
private class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
