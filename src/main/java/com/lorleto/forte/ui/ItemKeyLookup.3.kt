package com.lorleto.forte.ui

/** Maps a lazy list index to the key of the item at that index. */
private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items, because Compose lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int) = key(items[index])
}
