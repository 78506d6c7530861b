package com.lorleto.forte.ui

/** Default content type for lazy list items: none. */
private object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one content type, so any item's composition can be reused
     * for any other.
     */
    override fun invoke(item: Any?): Nothing? = null
}
