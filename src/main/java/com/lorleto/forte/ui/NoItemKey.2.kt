package com.lorleto.forte.ui

/**
 * Returns null for every item, whatever its type.
 */
object NoItemKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
