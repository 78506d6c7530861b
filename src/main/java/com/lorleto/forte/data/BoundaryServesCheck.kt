package com.lorleto.forte.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

private class BoundaryServesCheck(
    private val url: String,
    private val contentLength: Long,
) {
    suspend operator fun invoke(): Boolean {
        // The clen query parameter wins over contentLength; a contentLength of zero or less counts
        // as unknown.
        val total = url.toHttpUrlOrNull()?.queryParameter("clen")?.toLongOrNull()
            ?: contentLength.takeIf { it > 0 }
        // Only probe when the stream is longer than the 1 MiB offset plus the 16 KiB probe window.
        return if (total != null && total > 1_064_960L) {
            ForteEngine.probeWindow(url, 1_048_576L, 16_384L)
        } else {
            // Streams of unknown length, or too short to probe, pass without a request.
            true
        }
    }
}
