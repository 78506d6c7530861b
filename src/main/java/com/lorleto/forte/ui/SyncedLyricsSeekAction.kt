package com.lorleto.forte.ui

import com.lorleto.forte.data.LyricLine

// Seeks to the start time of the given lyric line
internal class SyncedLyricsSeekAction(
    private val onSeek: (Long) -> Unit,
    private val line: LyricLine,
) : Function0<Unit> {
    override fun invoke() {
        // timeMs is read at click time from the line captured when the action was created.
        onSeek(line.timeMs)
    }
}
