package com.lorleto.forte.data

import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Resolves better artwork for YouTube (Music) tracks that only carry YouTube's 16:9
 * thumbnail: a square album cover from the iTunes Search API, or the hi-res
 * `maxresdefault.jpg` video frame. All lookups are cached.
 */
object ArtworkResolver {

    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(OutsideHosts.interceptor)
        .build()

    private val cache = ConcurrentHashMap<String, String>()
    private val misses = ConcurrentHashMap.newKeySet<String>()

    /** True when there's no art at all or it's a YouTube video frame. */
    fun needsUpgrade(thumbUrl: String?): Boolean =
        thumbUrl.isNullOrBlank() || thumbUrl.contains("i.ytimg.com")

    /** A best-effort square/1:1 album cover from the iTunes Search API, or null. */
    suspend fun itunesCover(track: Track): String? = withContext(Dispatchers.IO) {
        runCatching {
            // Cache and misses are keyed by track id. A track with no match is remembered and
            // never searched again. An exception skips both, so a failed request is retried next
            // call.
            cache[track.id] ?: if (track.id in misses) {
                null
            } else {
                // Two-pass: the track as-is first; if that finds no confirmed match,
                // retry with an artist parsed from an "artist: title" video title.
                val found = searchItunes(track)
                    ?: derivedFromTitle(track)?.let { searchItunes(it) }
                if (found != null) {
                    cache[track.id] = found
                } else {
                    misses.add(track.id)
                }
                found
            }
        }.getOrNull()
    }

    /**
     * Derives a clean song + artist from a video title shaped like
     * "Artist: Song | Album". Returns a copy of the track with them, or null if the
     * title isn't in that shape.
     */
    private fun derivedFromTitle(track: Track): Track? {
        val t = track.title
        // A colon at index 0, or no colon, means there is no artist prefix.
        val sep = t.indexOf(':').takeIf { it > 0 } ?: return null
        val maybeArtist = t.substring(0, sep).trim()
        // "Daft Punk: Around The World | Homework" gives artist "Daft Punk" and song "Around The
        // World".
        val maybeSong = t.substring(sep + 1).substringBefore('|').trim()
        if (maybeArtist.isBlank() || maybeSong.isBlank()) return null
        // Artist prefix should be short-ish (not a sentence/long list).
        if (maybeArtist.split(" ").size > 4) return null
        // The same artist would only repeat the first search.
        if (norm(maybeArtist) == norm(track.artist)) return null // nothing new to gain
        return track.copy(title = maybeSong, artist = maybeArtist)
    }

    /** "Around The World (Official Video)" → "Around The World". */
    private fun cleanTitle(title: String): String {
        // Drops bracketed parts and everything from "feat"/"ft" on, so "Song (Live) feat. X"
        // becomes "Song".
        return title
            .replace(Regex("""\(.*?\)|\[.*?]"""), " ")
            .replace(Regex("""(?i)\b(feat\.?|ft\.?)\b.*$"""), " ")
            .replace(Regex("""\s+"""), " ")
            .trim()
    }

    /**
     * Anything outside a-z and 0-9 becomes a space, so "AC/DC" becomes "ac dc" and "Beyoncé"
     * becomes "beyonc".
     */
    private fun norm(s: String): String =
        s.lowercase()
            .replace(Regex("""\(.*?\)|\[.*?]"""), " ")
            .replace(Regex("""[^a-z0-9 ]"""), " ")
            .replace(Regex("""\s+"""), " ")
            .trim()

    /**
     * Searches iTunes for the track and returns the 1200px artwork of the best-scoring
     * result, or null. A result is only accepted if its artist also matches — a title
     * match alone is rejected.
     */
    private fun searchItunes(candidate: Track): String? {
        val title = cleanTitle(candidate.title)
        val term = "$title ${candidate.artist}".trim()
        if (term.isBlank()) return null
        val url = "https://itunes.apple.com/search".toHttpUrl().newBuilder()
            .addQueryParameter("term", term)
            .addQueryParameter("media", "music")
            .addQueryParameter("entity", "song")
            .addQueryParameter("limit", "8")
            .build()
        val req = Request.Builder().url(url).header("User-Agent", "Forte/1.0").build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val results = JSONObject(resp.body?.string() ?: "{}")
                .optJSONArray("results") ?: return null
            var best: String? = null
            // Starting at 0 means a score-0 result never wins. The strict > keeps the earliest of
            // equal scores, in iTunes' order.
            var bestScore = 0
            for (i in 0 until results.length()) {
                val r = results.optJSONObject(i) ?: continue
                val art = r.optString("artworkUrl100").takeIf { it.isNotBlank() } ?: continue
                val s = matchScore(candidate, r.optString("trackName"), r.optString("artistName"))
                if (s > bestScore) {
                    bestScore = s
                    best = art
                }
            }
            // Artist confirmation is mandatory (score ≥3 includes the artist).
            return if (bestScore >= 3) best?.replace("100x100bb.jpg", "1200x1200bb.jpg") else null
        }
    }

    /**
     * Scores an iTunes result against the cleaned track title: 0 if the titles are
     * unrelated, 2 if the title relates but the artist doesn't, 3 if the artist agrees too.
     */
    private fun matchScore(candidate: Track, candTitle: String, candArtist: String): Int {
        val orig = norm(cleanTitle(candidate.title))
        val r = norm(candTitle)
        if (orig.isBlank()) return 0
        // Containment counts in either direction, so "around the world" matches "around the world
        // radio edit".
        if (r != orig && !r.contains(orig) && !orig.contains(r)) return 0 // title unrelated → wrong song
        // Joiners and one-letter tokens are dropped. With no token left, any result artist counts
        // as a hit and scores 3.
        val artistTokens = norm(candidate.artist)
            .replace(Regex("""\b(feat|ft|and|with)\b"""), " ")
            .split(" ").filter { it.length > 1 }.toSet()
        val a = norm(candArtist)
        val artistHit = artistTokens.isEmpty() || artistTokens.any { a.contains(it) }
        return if (artistHit) 3 else 2 // 3 → artist confirmed
    }

    /** Frame-upgrade results by video id. */
    private val frameCache = ConcurrentHashMap<String, String>()

    private val probeHttp = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .callTimeout(8, TimeUnit.SECONDS)
        .addInterceptor(OutsideHosts.interceptor)
        .build()

    /**
     * Upgrades a YouTube frame thumbnail to `maxresdefault.jpg` when a real one exists.
     * Returns a copy of [track] with the new thumbUrl, or null if nothing better was found.
     */
    suspend fun maxresFrame(track: Track): Track? = withContext(Dispatchers.IO) {
        val thumb = track.thumbUrl?.takeUnless { it.isBlank() } ?: return@withContext null
        if (!thumb.contains("i.ytimg.com")) return@withContext null // not a YouTube frame
        if (thumb.contains("maxresdefault.jpg")) return@withContext null // already hi-res

        val cached = frameCache[track.id]
        if (cached != null) {
            // A cached value equal to thumb records a probe that found no real maxres frame.
            return@withContext if (cached != thumb) track.copy(thumbUrl = cached) else null
        }

        val maxres = "https://i.ytimg.com/vi/${track.id}/maxresdefault.jpg"
        // A network failure returns null before caching, so the probe is retried next time.
        val isRealWidth = runCatching {
            val req = Request.Builder().url(maxres)
                .header("User-Agent", "Forte/1.0").build()
            probeHttp.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@use false
                val opts = BitmapFactory.Options()
                opts.inJustDecodeBounds = true
                // Decode only the image bounds; a missing maxres frame comes back as a small placeholder.
                resp.body?.byteStream()
                    ?.let { BitmapFactory.decodeStream(it, null, opts) }
                // If the body is missing or undecodable, outWidth stays -1 and the frame counts as
                // missing.
                opts.outWidth >= 640
            }
        }.getOrNull() ?: return@withContext null

        // The original thumb is cached on a miss so later calls skip the probe.
        frameCache[track.id] = if (isRealWidth) maxres else thumb
        if (isRealWidth) track.copy(thumbUrl = maxres) else null
    }
}
