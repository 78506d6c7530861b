/*
 * Returns the key function's result for the item at the given index.
 */
package com.lorleto.forte.ui

class MixScreenItemsDefault2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any = key(items[index])
}
