package com.lorleto.forte.ui

/** Default content type for list items: none. */
object LibraryItemsDefault1 : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
