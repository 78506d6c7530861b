/*
 * Turns a position into the content type the given lambda computes for that list's track.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

private class ItemContentTypeLookup(
    private val contentType: ((Track) -> Any?),
    private val items: List<Track>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
