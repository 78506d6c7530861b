package com.lorleto.forte.ui

/**
 * Ignores the index and always returns null.
 */
object MixScreenItemsDefault1 : Function1<Any, Nothing?> {
    override fun invoke(index: Any): Nothing? = null
}
