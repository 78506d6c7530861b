package com.lorleto.forte.playback

import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.withArtworkFloor

/**
 * Build a "Start radio" queue for [seed]: its YouTube radio (`radioStart()`),
 * degraded to [ForteEngine.related] when that fails or comes back empty.
 * Tracks go through [radioFilter] and [withArtworkFloor], the seed itself is
 * left out, and the whole thing is quietly dropped if [gen] is no longer the
 * current radio generation once the first page has loaded.
 */
internal suspend fun PlayerController.runRadio(gen: Int, seed: Track) {
    // A thrown radioStart and a page with no tracks both end up on the related() fallback.
    val page = runCatching { YtAccount.radioStart(seed.id) }.getOrNull()
    if (gen != radioGeneration) return
    val tracks = page?.takeIf{it.tracks.isNotEmpty()}?.tracks
        ?: runCatching { ForteEngine.related(seed.id) }.getOrDefault(emptyList())
    // Taken from the page even when tracks came from related(), so a failed radio clears any old
    // continuation.
    radioContinuation = page?.continuation
    val extra = radioFilter(listOf(seed), tracks, seed.artist)
        .filter { it.id != seed.id }
        .map { it.withArtworkFloor() }
    val s = state.value
    // State is re-read after the suspending calls; nothing is appended once radio is off.
    if (s.radio && extra.isNotEmpty()) state.value = s.copy(queue = s.queue + extra)
    maybeRefillRadio()
}
