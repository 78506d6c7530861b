package com.lorleto.forte.ui

/**
 * Gives null for any item, so no item gets its own key.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
