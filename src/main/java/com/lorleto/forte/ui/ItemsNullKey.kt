package com.lorleto.forte.ui

// Default item type selector for lazy list items: always null.
private object ItemsNullKey : (Any?) -> Any? {
    /**
     * The argument is ignored, and this one shared instance serves every caller.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
