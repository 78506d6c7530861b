/*
 * Persists the home shelves, charts and charts label as one JSON string under a string key through
 * LastGood, and rebuilds them on read. save writes the whole payload together with the current
 * time. load parses it back, skipping entries that are not JSON objects and turning a stored JSON
 * null or a blank string into Kotlin null. Exceptions are swallowed on both sides, so a failed
 * load returns null and a failed save just returns.
 */
package com.lorleto.forte.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cache for the YouTube Music **Home feed**: the last good shelves and charts, written through
 * on every successful load so they can be shown right away.
 *
 * Keyed per storefront and sign-in state. The shelf/card model is serialized explicitly to JSON.
 */
object HomeCache {

    data class Cached(
        val shelves: List<YtAccount.HomeShelf>,
        val charts: List<Track>,
        val chartsLabel: String?,
        /** When this was cached (ms). 0 = legacy entry (no timestamp). */
        val savedAt: Long = 0L,
    )

    /**
     * The storefront code is upper-cased, so "us" and "US" share one entry; for example key("de",
     * false) gives "home:DE:guest".
     */
    fun key(gl: String, signedIn: Boolean): String =
        "home:${gl.uppercase()}:${if (signedIn) "in" else "guest"}"

    /**
     * Returns null when no entry exists or when parsing throws, for example on malformed JSON.
     * Missing arrays read as empty, so a stored object without "shelves" still yields a Cached
     * with empty lists.
     */
    fun load(context: Context, gl: String, signedIn: Boolean): Cached? =
        LastGood.get(context, key(gl, signedIn))?.let { raw ->
            runCatching {
                val root = JSONObject(raw)
                val shelves = mutableListOf<YtAccount.HomeShelf>()
                val shelfArr = root.optJSONArray("shelves") ?: JSONArray()
                for (i in 0 until shelfArr.length()) {
                    val s = shelfArr.optJSONObject(i) ?: continue
                    val tracks = mutableListOf<Track>()
                    val tArr = s.optJSONArray("tracks") ?: JSONArray()
                    // Elements that are not objects are skipped instead of failing the whole load.
                    for (j in 0 until tArr.length()) tArr.optJSONObject(j)?.let { tracks.add(it.toTrack()) }
                    val cards = mutableListOf<YtAccount.HomeCard>()
                    val cArr = s.optJSONArray("cards") ?: JSONArray()
                    for (j in 0 until cArr.length()) {
                        cArr.optJSONObject(j)?.let { o ->
                            cards.add(
                                YtAccount.HomeCard(
                                    browseId = o.optString("browseId"),
                                    title = o.optString("title"),
                                    // A stored JSON null would otherwise come back as the text "null".
                                    subtitle = if (o.isNull("subtitle")) null else o.optString("subtitle").ifBlank { null },
                                    thumbUrl = if (o.isNull("thumbUrl")) null else o.optString("thumbUrl").ifBlank { null },
                                )
                            )
                        }
                    }
                    // optString gives "" for a missing title, so such a shelf keeps an empty title
                    // rather than being dropped.
                    shelves.add(YtAccount.HomeShelf(s.optString("title"), tracks, cards))
                }
                val charts = mutableListOf<Track>()
                val chArr = root.optJSONArray("charts") ?: JSONArray()
                for (i in 0 until chArr.length()) chArr.optJSONObject(i)?.let { charts.add(it.toTrack()) }
                Cached(
                    shelves = shelves,
                    charts = charts,
                    chartsLabel = if (root.isNull("chartsLabel")) null else root.optString("chartsLabel").ifBlank { null },
                    savedAt = root.optLong("savedAt", 0L),
                )
            }.getOrNull()
        }

    fun save(
        context: Context,
        gl: String,
        signedIn: Boolean,
        shelves: List<YtAccount.HomeShelf>,
        charts: List<Track>,
        chartsLabel: String?,
    ) {
        // Any exception here, including one from toJson or LastGood.put, is caught, and the caller
        // gets no signal that the write failed.
        runCatching {
            val root = JSONObject()
            val shelfArr = JSONArray()
            shelves.forEach { s ->
                shelfArr.put(JSONObject().put("title", s.title).put("tracks", JSONArray().apply { s.tracks.forEach { put(it.toJson()) } }).put("cards", JSONArray().apply {
                    s.cards.forEach { c ->
                        put(JSONObject().put("browseId", c.browseId).put("title", c.title)
                            .put("subtitle", c.subtitle ?: JSONObject.NULL).put("thumbUrl", c.thumbUrl ?: JSONObject.NULL))
                    }
                }))
            }
            root.put("shelves", shelfArr)
            root.put("charts", JSONArray().apply { charts.forEach { put(it.toJson()) } })
            root.put("chartsLabel", chartsLabel ?: JSONObject.NULL)
            // The timestamp is taken at save time, and load reports it back as savedAt.
            root.put("savedAt", System.currentTimeMillis())
            LastGood.put(context, key(gl, signedIn), root.toString())
        }
    }
}
