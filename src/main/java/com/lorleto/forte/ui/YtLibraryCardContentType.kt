package com.lorleto.forte.ui

/**
 * Per-index `contentType` for the card list: looks up the card at the
 * given index and passes it to [contentType].
 */
private class YtLibraryCardContentType<T>(
    private val items: List<T>,
    private val contentType: (T) -> Any?,
) : (Int) -> Any? {
    /**
     * index must lie within the bounds of items, or items[index] throws IndexOutOfBoundsException,
     * so the list's item count must come from this same list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
