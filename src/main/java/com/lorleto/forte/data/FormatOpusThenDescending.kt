package com.lorleto.forte.data

private class FormatOpusThenDescending(
    private val byBitrate: Comparator<ForteEngine.Fmt>,
) : Comparator<ForteEngine.Fmt> {
    override fun compare(a: ForteEngine.Fmt, b: ForteEngine.Fmt): Int {
        val primary = byBitrate.compare(a, b)
        // When byBitrate ties, a mime containing opus (any case) sorts first.
        return if (primary != 0) primary
        else compareValues(b.mime.contains("opus", true), a.mime.contains("opus", true))
    }
}
