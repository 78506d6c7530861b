/*
 * Turns a per-track content-type function into a lookup by index; an index outside items throws.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

class ItemTypeLookup(
    private val contentType: (Track) -> Any?,
    private val items: List<Track>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
