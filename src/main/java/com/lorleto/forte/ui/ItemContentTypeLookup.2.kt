package com.lorleto.forte.ui

/** Maps a lazy list index to the content type of the item at that index. */
private class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Items with different content types never reuse each other's compositions.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
