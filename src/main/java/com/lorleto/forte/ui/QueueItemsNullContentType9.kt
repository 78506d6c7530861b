/*
 * Returns null for any index without reading a list or checking bounds.
 */
package com.lorleto.forte.ui

object QueueItemsNullContentType9 : Function1<Int, Nothing?> {
    override fun invoke(index: Int): Nothing? = null
}
