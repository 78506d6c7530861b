/*
 * Adapts a per-item key function to lookup by list index.
 */
package com.lorleto.forte.ui

private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? { override fun invoke(i: Int) = key(items[i]) }
