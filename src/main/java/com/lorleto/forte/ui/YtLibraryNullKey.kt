package com.lorleto.forte.ui

/**
 * Default `contentType` for list items: every item gets a null content type.
 */
private object YtLibraryNullKey : (Any?) -> Any? {
    /**
     * Giving every item the same null type puts them all in one reuse group.
     */
    override fun invoke(item: Any?): Any? = null
}
