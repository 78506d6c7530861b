package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

/**
 * Maps a list index to the content type of that track.
 */
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Track>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
