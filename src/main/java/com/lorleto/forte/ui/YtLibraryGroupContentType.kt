package com.lorleto.forte.ui

/**
 * Per-index `contentType` for the list: looks up the item at the given
 * index and passes it to [item].
 */
private class YtLibraryGroupContentType<T>(
    private val side: List<T>,
    private val item: (T) -> Any?,
) : (Int) -> Any? {
    /**
     * A bad index throws from side[index], so the item count must match this list.
     */
    override fun invoke(index: Int): Any? = item(side[index])
}
