/*
 * Holds one lyric line as its text and a time in milliseconds.
 */
package com.lorleto.forte.data

data class LyricLine(val timeMs: Long, val text: String)
