/*
 * Maps any item, of any value, to null.
 */
package com.lorleto.forte.ui

private object SearchScreenTrackNullSelector : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
