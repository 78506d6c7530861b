/*
 * Maps an index to the non-null key the given lambda yields for that track.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

private class ItemKeyLookup(
    private val key: ((Track) -> Any),
    private val items: List<Track>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
