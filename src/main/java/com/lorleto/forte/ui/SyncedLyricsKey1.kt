/*
 * Calls key with both the position and the lyric line at it; positions outside items throw.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.LyricLine

class SyncedLyricsKey1(
    private val key: (Int, LyricLine) -> Any?,
    private val items: List<LyricLine>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(index, item)
    }
}
