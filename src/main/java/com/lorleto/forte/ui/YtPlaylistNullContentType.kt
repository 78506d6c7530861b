/*
 * Returns null as the content type for any item given.
 */
package com.lorleto.forte.ui

private object YtPlaylistNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
