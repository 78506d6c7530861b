package com.lorleto.forte.data

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * LRCLIB lyrics client.
 * Given a Track, returns a [LyricsResult] — synced lines when available, plain otherwise.
 * Results and misses are cached in memory per track id.
 */
object Lyrics {

    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(OutsideHosts.interceptor)
        .build()

    private val cache = ConcurrentHashMap<String, LyricsResult>()
    /**
     * Successes and misses are kept for the life of the object and never cleared, so a track that
     * missed is not queried again.
     */
    private val misses = ConcurrentHashMap.newKeySet<String>()

    /** Plain lyrics text only. */
    suspend fun fetch(track: Track): String? = fetchResult(track)?.plain

    suspend fun fetchResult(track: Track): LyricsResult? =
        withContext(Dispatchers.IO) {
            runCatching {
                cache[track.id]?.let { return@runCatching it }
                if (misses.contains(track.id)) return@runCatching null
                // A failed request counts as a miss as well.
                val result = runCatching {
                    val url = "https://lrclib.net/api/search".toHttpUrl().newBuilder()
                        .addQueryParameter("track_name", track.title)
                        .addQueryParameter("artist_name", track.artist)
                        .build()
                    val req = Request.Builder().url(url).header("User-Agent", "Forte/1.0.0").build()
                    http.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) return@use null
                        // A missing body is read as an empty array, which ends as a miss.
                        val arr = JSONArray(resp.body?.string() ?: "[]")
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            // plainLyrics is preferred; otherwise the synced text is used with its
                            // timestamps stripped.
                            val plain = o.optString("plainLyrics").takeIf { it.isNotBlank() }
                                ?: o.optString("syncedLyrics").takeIf { it.isNotBlank() }
                                    ?.let { parseLrc(it) }?.joinToString("\n") { it.text }
                            // Keep the synced lines alongside the plain text.
                            val synced = o.optString("syncedLyrics").takeIf { it.isNotBlank() }
                                ?.let { parseLrc(it) }
                            // The first search entry with usable text wins, and later entries are
                            // ignored.
                            if (plain != null) return@use LyricsResult(plain, synced)
                        }
                        null
                    }
                }.getOrNull()
                if (result != null) cache[track.id] = result else misses.add(track.id)
                result
            }.getOrNull()
        }

    private val LRC_TAG = Regex("""\[(\d+):(\d+)\.(\d+)]""")

    /** Parses `[mm:ss.xx] line` LRC text into timed lines. Null if no timed lines. */
    internal fun parseLrc(synced: String): List<LyricLine>? {
        val lines = mutableListOf<LyricLine>()
        for (raw in synced.lines()) {
            // Only the first tag of a line gives its start time.
            val tag = LRC_TAG.find(raw) ?: continue
            val (mm, ss, frac) = tag.destructured
            // The fraction becomes milliseconds from its first three digits: [01:02.45] gives 450,
            // so 60000 + 2000 + 450 = 62450 ms, and ".5" gives 500.
            val ms = frac.padEnd(3, '0').take(3).toLongOrNull() ?: 0L
            val timeMs = mm.toLong() * 60_000 + ss.toLong() * 1000 + ms
            // Every tag is removed from the text, so a line with several tags keeps only the first
            // one's time.
            val text = raw.replace(LRC_TAG, "").trim()
            if (text.isNotBlank()) lines.add(LyricLine(timeMs, text)) // blank lines are dropped
        }
        // Lines are sorted by time rather than kept in file order. When no timed, non-blank line
        // is found, the result is null, not an empty list.
        return lines.sortedBy { it.timeMs }.ifEmpty { null }
    }

}
