package com.lorleto.forte.ui

/** Resolves the LazyList key of the item at the given index. */
private class SearchScreenArtistKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * No bounds check: an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
