package com.lorleto.forte.data

import kotlin.math.abs

/**
 * Closest to 96 kbps first; 64k and 128k tie at 32,000.
 */
private class FormatDistanceTo96k : Comparator<ForteEngine.Fmt> {
    override fun compare(a: ForteEngine.Fmt, b: ForteEngine.Fmt): Int =
        compareValues(abs(a.bitrate - 96_000), abs(b.bitrate - 96_000))
}
