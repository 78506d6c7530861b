package com.lorleto.forte.ui

// Default key for lazy list items: no explicit key.
private object DefaultItemKey : Function1<Any?, Any?> {
    /**
     * Null gives the item no key of its own, so position identifies it.
     */
    override fun invoke(item: Any?): Any? = null
}
