package com.lorleto.forte.data

/**
 * Highest bitrate first, because the arguments are compared in swapped order.
 */
private class FormatBitrateDescending : Comparator<ForteEngine.Fmt> {
    override fun compare(a: ForteEngine.Fmt, b: ForteEngine.Fmt): Int =
        compareValues(b.bitrate, a.bitrate)
}
