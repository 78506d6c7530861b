package com.lorleto.forte.ui

/**
 * Gives every item the same null content type, so all share one.
 */
private object YtLibraryNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
