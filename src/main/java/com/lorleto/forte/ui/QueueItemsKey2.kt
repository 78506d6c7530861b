/*
 * Yields key(items[index]), so a key follows the stored value rather than its position.
 */
package com.lorleto.forte.ui

class QueueItemsKey2(
    private val key: (Int) -> Any?,
    private val items: List<Int>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
