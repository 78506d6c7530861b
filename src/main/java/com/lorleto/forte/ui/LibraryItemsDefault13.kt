/*
 * Content-type function that returns null for any item it is given.
 */
package com.lorleto.forte.ui

object LibraryItemsDefault13 : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
