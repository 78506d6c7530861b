/*
 * Turns a per-item key function into an index-based one through items[index], where an
 * out-of-range index throws.
 */
package com.lorleto.forte.ui

private class ArtistItemsKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
