package com.lorleto.forte.ui

// Returns null for every queue item.
object QueueScreenNoKey : (Any?) -> Nothing? {
    /**
     * Typed as returning Nothing?, so null is the only possible result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
