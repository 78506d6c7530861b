/*
 * Returns null, but the items lookup throws first for positions outside the list.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.LyricLine

class SyncedLyricsNullContentType2(
    private val items: List<LyricLine>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
