/*
 * Maps a position to contentType(items[position]); positions outside items throw
 * IndexOutOfBoundsException.
 */
package com.lorleto.forte.ui

class QueueItemsContentType3(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
