/*
 * Adapts a per-item content-type function to lookup by list index.
 */
package com.lorleto.forte.ui

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? { override fun invoke(i: Int) = contentType(items[i]) }
