/*
 * Content-type function that gives null for every item, whatever it is.
 */
package com.lorleto.forte.ui

private object YtLibraryNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
