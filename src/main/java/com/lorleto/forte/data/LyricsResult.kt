package com.lorleto.forte.data

/** Lyrics returned by LRCLIB: plain text, plus synced lines when available. */
data class LyricsResult(val plain: String, val synced: List<LyricLine>? = null)
