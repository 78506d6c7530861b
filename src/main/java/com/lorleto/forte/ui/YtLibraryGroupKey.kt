package com.lorleto.forte.ui

/**
 * Per-index `key` for the list: looks up the item at the given index
 * and passes it to [key].
 */
private class YtLibraryGroupKey<T>(
    private val items: List<T>,
    private val key: (T) -> Any,
) : (Int) -> Any {
    /**
     * Keys returned here must be unique across the list, since the lazy list rejects a duplicate
     * key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
