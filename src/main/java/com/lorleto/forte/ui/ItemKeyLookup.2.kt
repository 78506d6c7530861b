package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

import kotlin.jvm.functions.Function1

// Maps a lazy-list index to the key of the track at that position.
class ItemKeyLookup(
    private val key: (Track) -> Any,
    private val items: List<Track>,
) : Function1<Int, Any> {
    /**
     * Throws for an index outside items. Keys must be unique per track.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
