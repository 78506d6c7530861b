/*
 * Turns a per-item content-type function into an index-based one through items[index], where an
 * out-of-range index throws.
 */
package com.lorleto.forte.ui

private class ArtistItemsContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
