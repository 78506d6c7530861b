package com.lorleto.forte.ui

/**
 * Gives null for any item, so all items share one type.
 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
