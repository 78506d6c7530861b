/*
 * Fetches the charts feed for the current region and returns its country label with tracks passed
 * through withHeroFrames. Tracks found directly in the response are used when there are at least
 * eight. Otherwise two-row cards are ranked by title keyword, and the first card whose playlist
 * loads non-empty wins, with the short direct list as the last fallback.
 */
package com.lorleto.forte.data

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun YtAccount.charts(): YtAccount.ChartsResult {
    // POST FEmusic_charts with formData.selectedValues = ["<2-letter
    // country>"], using the Region tab's gl.
    val gl = RegionState.current.gl.uppercase()
    val root = postIo(
        "browse", contextJson()
            .put("browseId", "FEmusic_charts")
            .put(
                "formData",
                JSONObject().put(
                    "selectedValues",
                    JSONArray().put(gl),
                )
            )
    )
    val country = chartCountryLabel(root)

    val topTracks = collectTracks(root)
    if (topTracks.size >= 8) return YtAccount.ChartsResult(country, withHeroFrames(topTracks))

    // Too few tracks: gather the two-row item cards, try the chart playlists
    // in preferred order and use the first one that returns tracks.
    val collected = mutableListOf<YtAccount.HomeCard>()
    val flat = mutableListOf<Track>()
    walkObjects(root) { o ->
        val tworow = o.optJSONObject("musicTwoRowItemRenderer") ?: return@walkObjects
        parseTwoRow(tworow, flat, collected)
    }
    // sortedBy is stable, so cards with equal rank keep walk order; the first matching keyword
    // decides, so "Daily Top 100" ranks 0, not 2.
    val ranked = collected.sortedBy {
        when {
            it.title.contains("Daily Top", ignoreCase = true)    -> 0
            it.title.contains("Trending", ignoreCase = true)     -> 1
            it.title.contains("Top 100", ignoreCase = true)      -> 2
            it.title.contains("Music Videos", ignoreCase = true) -> 3
            else                                                 -> 4
        }
    }
    for (card in ranked) {
        // A failed fetch counts as empty, so one bad card does not end the search.
        val playlist = runCatching { playlistTracks(card.browseId) }.getOrDefault(emptyList())
        if (playlist.isNotEmpty()) return YtAccount.ChartsResult(country, withHeroFrames(playlist))
    }
    return YtAccount.ChartsResult(country, withHeroFrames(topTracks))
}
