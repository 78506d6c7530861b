package com.lorleto.forte.ui

/**
 * Per-index `contentType` for the list: looks up the item at the given
 * index and passes it to [contentType].
 */
private class YtLibraryGroupContentType<T>(
    private val items: List<T>,
    private val contentType: (T) -> Any?,
) : (Int) -> Any? {
    /**
     * A bad index throws from items[index], so the item count must match this list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
