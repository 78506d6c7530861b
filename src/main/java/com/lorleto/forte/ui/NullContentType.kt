package com.lorleto.forte.ui

// Default content type for lazy list items: none.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share a single content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
