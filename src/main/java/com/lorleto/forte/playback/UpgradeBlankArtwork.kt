package com.lorleto.forte.playback

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.trackArtwork

/**
 * Rescue tracks that came back with no artwork: `YtAccount.trackArtwork`
 * re-resolves the cover from the track's id, the queue entries with that id
 * take it over, and it is persisted to the library.
 * Best-effort: a miss just leaves the blank, no retry/backoff.
 */
internal suspend fun PlayerController.fillBlankArtwork(blanks: List<Track>) {
    for (t in blanks) {
        // A failed lookup or blank cover skips the track entirely, including persistence.
        val art = runCatching { YtAccount.trackArtwork(t.id) }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: continue
        val s = state.value
        // The queue is only rewritten if some entry would change, avoiding a redundant state
        // emission.
        if (s.queue.any { it.id == t.id && it.thumbUrl != art }) {
            state.value = s.copy(queue = s.queue.map {
                if (it.id == t.id) it.copy(thumbUrl = art) else it
            })
        }
        // Persist so the stored row keeps the cover too; failures are ignored.
        runCatching { library.persistArtwork(t.id, art) }
    }
}
