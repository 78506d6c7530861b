package com.lorleto.forte.ui

/**
 * Ignores the item and always returns null.
 */
object MixScreenItemsDefault1 : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
