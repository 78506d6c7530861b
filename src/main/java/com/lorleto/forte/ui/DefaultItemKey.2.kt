package com.lorleto.forte.ui

/** Yields null for every item. */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item maps to the same null key.
     */
    override fun invoke(item: Any?): Any? = null
}
