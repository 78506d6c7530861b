package com.lorleto.forte.data

import com.lorleto.forte.data.YtAccount.ORIGIN
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The anonymous YouTube Music client: search, related tracks, and resolving a track to a stream
 * through a ladder of player clients.
 */
object ForteEngine {
    /** One audio format of a player response; [bitrate] in bits per second. */
    data class Fmt(val mime: String, val bitrate: Int, val url: String, val contentLength: Long)

    /** A player client the stream ladder asks; its clientName is its id. */
    data class ClientSpec(val clientName: String, val clientVersion: String, val userAgent: String)

    /** One rung's answer: a stream, or else the refusal reason the server gave (if any). */
    data class RungResult(val audio: ResolvedAudio?, val refusal: String? = null)

    /** Paging state of a songs search; [continuation] is null once the results run out. */
    class SearchSession(val query: String, var continuation: String?)

    /** The server refuses the track; [userReason] follows its quoted title in the message. */
    class RefusalException(val userReason: String) : Exception(userReason)

    /** Each stream is read in ranged windows of this many bytes. */
    private const val RANGE_BYTES = 10L shl 20

    /** The plain rungs of the ladder, in order; the signed-in web client comes last. */
    private val CLIENTS = listOf(
        ClientSpec("ANDROID_VR", "1.61.48",
            "com.google.android.apps.youtube.vr.oculus/1.61.48 (Linux; U; Android 12L; eureka-user Build/SQ3A.220605.009.A1) gzip"),
        ClientSpec("IOS_MUSIC", "7.27.0", "com.google.ios.youtubemusic/7.27.0 (iPhone16,2; U; CPU iOS 18_1_0 like Mac OS X;)"),
        ClientSpec("ANDROID_MUSIC", "7.27.52", "com.google.android.apps.youtube.music/7.27.52 (Linux; U; Android 14) gzip"),
        ClientSpec("TVHTML5_SIMPLY_EMBEDDED_PLAYER", "2.0", YtAccount.BROWSER_UA),
    )
    private val CIPHER = ClientSpec("WEB_REMIX", YtAccount.WEB_REMIX_VERSION, YtAccount.BROWSER_UA)

    /** Resolved streams by video id, quality and low data asked. */
    private val memo = ConcurrentHashMap<Triple<String, AudioQuality, Boolean>, ResolvedAudio>()

    @Volatile var visitorData: String? = null

    /**
     * Highest bitrate first, because the arguments are compared in swapped order.
     */
    private val byBitrateDescending = Comparator<Fmt> { a, b -> compareValues(b.bitrate, a.bitrate) }

    /**
     * Closest to 96 kbps first; 64k and 128k tie at 32,000.
     */
    private val byDistanceTo96k = Comparator<Fmt> { a, b ->
        compareValues(abs(a.bitrate - 96_000), abs(b.bitrate - 96_000))
    }

    private fun opusThen(byBitrate: Comparator<Fmt>) = Comparator<Fmt> { a, b ->
        val primary = byBitrate.compare(a, b)
        // When byBitrate ties, a mime containing opus (any case) sorts first.
        if (primary != 0) primary
        else compareValues(b.mime.contains("opus", true), a.mime.contains("opus", true))
    }

    // --- Requests ---

    fun clientJson(clientName: String, clientVersion: String, hl: String, gl: String): JSONObject =
        JSONObject().put("clientName", clientName).put("clientVersion", clientVersion).put("hl", hl).put("gl", gl)

    /** `{context:{client}}` in the chosen region, with the visitor data once known. */
    private fun contextFor(spec: ClientSpec): JSONObject {
        val client = clientJson(spec.clientName, spec.clientVersion, RegionState.current.hl, RegionState.current.gl)
        visitorData?.let { client.put("visitorData", it) }
        return JSONObject().put("context", JSONObject().put("client", client))
    }

    /** An anonymous POST; throws "<url> failed (NNN)" on an HTTP error. */
    fun postJson(url: String, body: JSONObject, userAgent: String): JSONObject {
        val request = Request.Builder().url(url)
            .header("User-Agent", userAgent).header("Origin", ORIGIN).header("Referer", "$ORIGIN/")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        return YtAccount.http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("$url failed (${response.code})")
            JSONObject(response.body?.string().orEmpty())
        }
    }

    fun refreshVisitorData() {
        captureVisitorData(postJson("$ORIGIN/youtubei/v1/visitor_id?prettyPrint=false", contextFor(CIPHER), YtAccount.BROWSER_UA))
    }

    fun captureVisitorData(root: JSONObject) {
        root.optJSONObject("responseContext")?.optString("visitorData")?.ifBlank { null }?.let { visitorData = it }
    }

    fun findObject(root: JSONObject, key: String): JSONObject? = YtAccount.findObject(root, key)

    // --- Search ---

    fun searchCall(query: String, params: String, continuation: String?): JSONObject {
        val body = contextFor(CIPHER).put("query", query).put("params", params)
        if (continuation != null) body.put("continuation", continuation)
        return postJson("$ORIGIN/youtubei/v1/search?prettyPrint=false", body, YtAccount.BROWSER_UA).also { captureVisitorData(it) }
    }

    fun searchContinuation(data: JSONObject): String? =
        findObject(data, "nextContinuationData")?.optString("continuation")?.ifBlank { null }

    fun parseSearchTracks(data: JSONObject): List<Track> = YtAccount.collectTracks(data)

    /** The album, playlist or artist rows of a search page, as cards (title and subtitle rows). */
    fun parseTwoRow(data: JSONObject): List<YtAccount.HomeCard> {
        val cards = mutableListOf<YtAccount.HomeCard>()
        YtAccount.walkObjects(data) { o ->
            val row = o.optJSONObject("musicResponsiveListItemRenderer") ?: return@walkObjects
            val browseId = row.optJSONObject("navigationEndpoint")?.optJSONObject("browseEndpoint")
                ?.optString("browseId")?.ifBlank { null } ?: return@walkObjects
            cards += YtAccount.HomeCard(
                browseId, YtAccount.flexText(row, 0)?.let { YtAccount.runsText(it) }.orEmpty(),
                YtAccount.flexText(row, 1)?.let { YtAccount.runsText(it) }?.ifBlank { null },
                YtAccount.thumbOf(row.optJSONObject("thumbnail")),
            )
        }
        return cards
    }

    /** Albums; the artist is the subtitle's second " • " part ("Album • Artist • 2020"). */
    suspend fun searchAlbums(query: String): List<AlbumRef> = withContext(Dispatchers.IO) {
        parseTwoRow(searchCall(query, "EgWKAQIYAWoKEAkQChAFEAMQBA==", null)).map { row ->
            AlbumRef(row.browseId, row.title, row.subtitle?.split(" • ", " · ")?.getOrNull(1)?.trim(), row.thumbUrl, row.subtitle)
        }
    }

    suspend fun searchArtists(query: String): List<ArtistRef> = withContext(Dispatchers.IO) {
        parseTwoRow(searchCall(query, "EgWKAQIgAWoKEAkQChAFEAMQBA==", null)).map { ArtistRef("$ORIGIN/channel/${it.browseId}", it.title, it.thumbUrl, it.subtitle) }
    }

    /**
     * Tracks related to [videoId]. Any failure here yields an empty list instead of throwing.
     */
    suspend fun related(videoId: String): List<Track> = withContext(Dispatchers.IO) {
        runCatching {
            val region = RegionState.current
            val client = clientJson("WEB_REMIX", YtAccount.WEB_REMIX_VERSION, region.hl, region.gl)
            // Visitor data is fetched only when absent; if it stays null, the request is sent without
            // it.
            if (visitorData == null) refreshVisitorData()
            visitorData?.let { client.put("visitorData", it) }
            val body = JSONObject()
                .put("context", JSONObject().put("client", client))
                .put("videoId", videoId)
            val url = "$ORIGIN/youtubei/v1/next?key=YOUR_API_KEY&prettyPrint=false"
            val root = postJson(
                url,
                body,
                YtAccount.BROWSER_UA,
            )
            captureVisitorData(root)
            // A response with no playlistPanelRenderer gives no related tracks.
            val panel = findObject(root, "playlistPanelRenderer") ?: return@runCatching emptyList()
            YtAccount.parseRadioPanel(panel).tracks
        }.getOrDefault(emptyList())
    }

    // --- Streams ---

    /** How stream requests are dressed: each resolved URL's User-Agent and window size. */
    object MediaDress {
        private val dress = ConcurrentHashMap<String, Pair<String, Long>>()

        internal fun put(url: String, userAgent: String, rangeBytes: Long) { dress[url] = userAgent to rangeBytes }

        fun rangeBytesFor(url: String): Long = dress[url]?.second ?: RANGE_BYTES

        fun headersFor(url: String): Map<String, String> =
            mapOf("User-Agent" to (dress[url]?.first ?: YtAccount.BROWSER_UA), "Origin" to ORIGIN, "Referer" to "$ORIGIN/")
    }

    /**
     * The stream for [videoId]: the memo unless [fresh], else the first client of the ladder, not in
     * [excluded], that offers an audio format. On [recovery] each rung renews the visitor data first.
     */
    suspend fun resolve(
        videoId: String,
        quality: AudioQuality,
        lowData: Boolean,
        excluded: Set<String> = emptySet(),
        recovery: Boolean = false,
        fresh: Boolean = false,
    ): ResolvedAudio {
        if (!fresh) memo[Triple(videoId, quality, lowData)]?.takeIf { it.clientId !in excluded }?.let { return it }
        var refusal: String? = null
        for (spec in CLIENTS + CIPHER) {
            if (spec.clientName in excluded) continue
            val rung = runCatching {
                if (spec == CIPHER) resolveViaCipher(videoId, quality, lowData, RANGE_BYTES, recovery)
                else withContext(Dispatchers.IO) { resolveVia(spec, videoId, quality, lowData, RANGE_BYTES, recovery) }
            }.getOrNull() ?: continue
            rung.audio?.let { memo[Triple(videoId, quality, lowData)] = it; return it }
            refusal = rung.refusal ?: refusal
        }
        throw if (refusal != null) RefusalException("can't be played ($refusal)")
        else IllegalStateException("No stream for $videoId")
    }

    /** One plain rung: [spec]'s player answer; [rangeBytes] is the window size its stream is read in. */
    fun resolveVia(spec: ClientSpec, videoId: String, quality: AudioQuality, lowData: Boolean, rangeBytes: Long, recovery: Boolean): RungResult {
        if (recovery) runCatching { refreshVisitorData() }
        val body = contextFor(spec).put("videoId", videoId).put("contentCheckOk", true).put("racyCheckOk", true)
        return pick(postJson("$ORIGIN/youtubei/v1/player?prettyPrint=false", body, spec.userAgent), spec, quality, lowData, rangeBytes)
    }

    /** The last rung: the signed-in web player; formats that only carry a signatureCipher are skipped. */
    suspend fun resolveViaCipher(videoId: String, quality: AudioQuality, lowData: Boolean, rangeBytes: Long, recovery: Boolean): RungResult =
        withContext(Dispatchers.IO) {
            if (recovery) runCatching { refreshVisitorData() }
            val body = YtAccount.contextJson().put("videoId", videoId).put("contentCheckOk", true).put("racyCheckOk", true)
            pick(YtAccount.post("player", body), CIPHER, quality, lowData, rangeBytes)
        }

    /** The audio format [quality] asks for: highest, nearest 96 kbps, or lowest (LOW or [lowData]); opus wins ties. */
    private fun pick(root: JSONObject, spec: ClientSpec, quality: AudioQuality, lowData: Boolean, rangeBytes: Long): RungResult {
        val status = root.optJSONObject("playabilityStatus")
        if (status?.optString("status") != "OK") return RungResult(null, status?.optString("reason")?.ifBlank { null })
        val formats = root.optJSONObject("streamingData")?.optJSONArray("adaptiveFormats") ?: return RungResult(null)
        val audio = (0 until formats.length()).mapNotNull { formats.optJSONObject(it) }
            .filter { it.optString("mimeType").startsWith("audio/") && it.optString("url").isNotBlank() }
            .map { Fmt(it.optString("mimeType"), it.optInt("bitrate"), it.optString("url"), it.optString("contentLength").toLongOrNull() ?: 0L) }
        val order = when {
            lowData || quality == AudioQuality.LOW -> byBitrateDescending.reversed()
            quality == AudioQuality.MEDIUM -> byDistanceTo96k
            else -> byBitrateDescending
        }
        val best = audio.sortedWith(opusThen(order)).firstOrNull() ?: return RungResult(null)
        MediaDress.put(best.url, spec.userAgent, rangeBytes)
        return RungResult(
            ResolvedAudio(
                best.url, if (best.mime.contains("opus", true)) "Opus" else "AAC", best.bitrate / 1000, best.contentLength,
                userAgent = spec.userAgent, clientId = spec.clientName,
            )
        )
    }

    /** Drops the memoised streams of [videoId]. */
    fun invalidate(videoId: String) {
        memo.keys.removeIf { it.first == videoId }
    }

    /** A 403 on a stream URL drops the memo entry that handed it out. */
    fun onPlaybackRefused(url: String, status: Int) {
        if (status == 403) memo.values.removeIf { it.url == url }
    }

    /** Resolves [videoId] ahead of time into the memo; failures are left for the real resolve. */
    suspend fun prefetch(videoId: String, quality: AudioQuality, lowData: Boolean) {
        runCatching { resolve(videoId, quality, lowData) }
    }

    /** Touches the first window of [videoId]'s memoised stream so its server has it ready. */
    suspend fun warm(videoId: String, quality: AudioQuality, lowData: Boolean) {
        memo[Triple(videoId, quality, lowData)]?.let { runCatching { probeWindow(it.url, 0L, 16_384L) } }
    }

    /** Whether a ranged GET of [window] bytes at [offset] answers with data. */
    suspend fun probeWindow(url: String, offset: Long, window: Long): Boolean = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).header("Range", "bytes=$offset-${offset + window - 1}")
            .apply { MediaDress.headersFor(url).forEach { (k, v) -> header(k, v) } }.build()
        YtAccount.http.newCall(request).execute().use { it.isSuccessful && it.body?.bytes()?.isNotEmpty() == true }
    }

    /** Whether the stream still serves past its first mebibyte. */
    suspend fun boundaryServes(url: String, contentLength: Long): Boolean {
        // The clen query parameter wins over contentLength; a contentLength of zero or less counts
        // as unknown.
        val total = url.toHttpUrlOrNull()?.queryParameter("clen")?.toLongOrNull()
            ?: contentLength.takeIf { it > 0 }
        // Only probe when the stream is longer than the 1 MiB offset plus the 16 KiB probe window.
        return if (total != null && total > 1_064_960L) {
            probeWindow(url, 1_048_576L, 16_384L)
        } else {
            // Streams of unknown length, or too short to probe, pass without a request.
            true
        }
    }
}
