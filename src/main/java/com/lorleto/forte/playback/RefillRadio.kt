package com.lorleto.forte.playback

import androidx.media3.common.Player
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.withArtworkFloor

/** Endless radio: when the queue runs low, pull up to 3 more pages of the radio
 * continuation and append them. Reads state.value.radio. Whenever the routine ends
 * and the generation is still current, radioRefillActive is cleared via finally{}. */
internal suspend fun PlayerController.refillRadio(gen: Int, seedId: String) {
    try {
        var pages = 0
        // A newer radioGeneration stops this refill, and it fetches at most 3 pages.
        while (gen == radioGeneration && pages < 3) {
            val token = radioContinuation ?: break
            // A failed fetch ends refilling quietly instead of throwing.
            val page = runCatching { YtAccount.radioMore(seedId, token) }.getOrNull() ?: break
            radioContinuation = page.continuation
            val s = state.value
            // Radio may have been switched off while the page loaded.
            if (!s.radio) break
            val known = s.queue.mapTo(HashSet()) { it.id }
            val fresh = radioFilter(s.queue, page.tracks, radioSeedArtist).filter { it.id !in known }
                .map { it.withArtworkFloor() }
            if (fresh.isEmpty()) break  // exhausted
            // If playback already ended on the last track, advance into the appended tracks.
            val atEnd = player.playbackState == Player.STATE_ENDED && s.index >= s.queue.lastIndex
            state.value = s.copy(queue = s.queue + fresh)  // keeps playing index
            if (atEnd) {
                next(false)
            }
            pages++
            // Keep pulling only while the queue is still short and a continuation is left.
            val now = state.value
            // Example: with 25 queued at index 12, 13 are still ahead, so it stops.
            if (now.queue.size - now.index > PlayerController.RADIO_REFILL_AHEAD || radioContinuation == null) break
        }
    } finally {
        // A newer generation owns the flag, so a stale routine leaves it alone.
        if (gen == radioGeneration) radioRefillActive = false
    }
}
