package com.lorleto.forte.playback

import com.lorleto.forte.data.Track

/**
 * A [Grouping] of tracks by their artist name, lowercased and trimmed.
 */
class ArtistGrouping(private val source: Iterable<Track>) : Grouping<Track, String> {
    override fun sourceIterator(): Iterator<Track> = source.iterator()
    /**
     * Case and outer spaces are ignored, so " Foo" and "foo" share a group.
     */
    override fun keyOf(element: Track): String = element.artist.lowercase().trim()
}
