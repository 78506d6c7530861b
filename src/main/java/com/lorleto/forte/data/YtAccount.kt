package com.lorleto.forte.data

import android.webkit.CookieManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The YouTube Music client for the signed-in account: requests carry the account's cookies and a
 * SAPISIDHASH header, and the parsers here turn innertube pages into shelves, cards and tracks.
 */
object YtAccount {
    /** The account's display identity; any field may be missing. */
    data class AccountInfo(val name: String?, val handle: String?, val avatarUrl: String?)

    /** The account slot and delegated identity requests speak for. */
    data class SessionScope(val authUser: String, val dataSyncId: String?, val pageId: String?, val clientVersion: String?)

    data class HomeShelf(val title: String, val tracks: List<Track>, val cards: List<HomeCard> = emptyList())

    /** An album, playlist or artist tile. */
    data class HomeCard(val browseId: String, val title: String, val subtitle: String?, val thumbUrl: String?)

    /** A genre tile; [colorArgb] is its stripe color. */
    data class MoodGenre(val title: String, val browseId: String, val params: String?, val colorArgb: Long?)

    data class MoodSection(val title: String, val items: List<MoodGenre>)

    data class CategoryShelf(val title: String, val items: List<MoodGenre>)

    data class ExplorePage(val shelves: List<HomeShelf>, val categories: List<CategoryShelf>)

    /** An artist page's header; [subscribers] is -1 when unknown. */
    data class ChannelPage(
        val name: String,
        val avatarUrl: String?,
        val bannerUrl: String?,
        val subscribers: Long,
        val description: String?,
        val channelId: String,
    )

    data class ChartsResult(val country: String?, val tracks: List<Track>)

    data class SongCredit(val label: String, val value: String)

    data class AccountPlaylist(val browseId: String, val title: String, val subtitle: String?, val thumbUrl: String?)

    /** One page of a radio queue; [continuation] fetches the next one. */
    data class RadioPage(val tracks: List<Track>, val continuation: String?)

    internal const val ORIGIN = "https://music.youtube.com"
    internal const val WEB_REMIX_VERSION = "1.20241016.01.00"
    internal const val BROWSER_UA =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36"
    private val DURATION = Regex("\\d+(:\\d{2})+")

    val http: OkHttpClient = OkHttpClient.Builder().addInterceptor(OutsideHosts.interceptor).build()

    /** Summary of the last identity check, e.g. "Profile check: auth SAPISID · jar music · menu: ok". */
    var lastIdentityCheck: String? = null
    var lastJarName: String? = null
    var sessionScope: SessionScope? = null
    /** The SAPISID [sessionScope] was captured under. */
    var scopeStamp: String? = null
    var scopeSettled = false
    /** Page captures that delivered an answer. */
    var pageCaptureCount = 0

    // --- Cookies and session ---

    fun cookiesFor(url: String): String? = CookieManager.getInstance().getCookie(url)

    /** The cookies to send for [origin]: its own jar, or www.youtube.com's when only that one holds a SAPISID. */
    fun seatCookies(origin: String): String? =
        cookiesFor(origin)?.takeIf { sapisidEntry(it) != null } ?: cookiesFor("https://www.youtube.com")

    fun sessionCookies(): String? = seatCookies(ORIGIN)

    /** The first SAPISID-type cookie in [cookies], as (name, value). */
    fun sapisidEntry(cookies: String?): Pair<String, String>? {
        val jar = cookies?.split(";")?.map { it.trim().substringBefore("=") to it.trim().substringAfter("=", "") }
            ?: return null
        return listOf("SAPISID", "__Secure-3PAPISID", "__Secure-1PAPISID")
            .firstNotNullOfOrNull { name -> jar.firstOrNull { it.first == name && it.second.isNotBlank() } }
    }

    fun sapisidOf(cookies: String?): String? = sapisidEntry(cookies)?.second

    fun isSignedIn(): Boolean = sapisidEntry(sessionCookies()) != null

    fun signOut() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        sessionScope = null
        scopeStamp = null
        scopeSettled = false
    }

    /** "UCx||123" gives "UCx", "||123" gives "123". */
    fun normalizeDataSyncId(id: String?): String? = id?.split("||")?.firstOrNull { it.isNotBlank() }

    /** Drops a session scope captured under another sign-in. */
    fun ensureSessionScope() {
        val stamp = sapisidOf(sessionCookies())
        if (stamp != scopeStamp) {
            sessionScope = null
            scopeSettled = false
            scopeStamp = stamp
        }
    }

    // --- Requests ---

    /** `{context:{client:WEB_REMIX}}`; [delegated] adds `user.onBehalfOfUser` when a dataSyncId is known. */
    fun contextJson(delegated: Boolean = false): JSONObject {
        val client = JSONObject().put("clientName", "WEB_REMIX")
            .put("clientVersion", sessionScope?.clientVersion ?: WEB_REMIX_VERSION)
            .put("hl", RegionState.current.hl).put("gl", RegionState.current.gl)
        val context = JSONObject().put("client", client)
        if (delegated) sessionScope?.dataSyncId?.let { context.put("user", JSONObject().put("onBehalfOfUser", it)) }
        return JSONObject().put("context", context)
    }

    /** POST to `youtubei/v1/[endpoint]`; throws "<endpoint> failed (NNN)" on an HTTP error. */
    fun post(endpoint: String, body: JSONObject, authUser: String? = null): JSONObject = JSONObject(
        send(
            Request.Builder().url("$ORIGIN/youtubei/v1/$endpoint?prettyPrint=false")
                .post(body.toString().toRequestBody("application/json".toMediaType())),
            endpoint, authUser,
        )
    )

    /** The account switcher page, whose JSON starts with `)]}'`. */
    fun accountSwitcher(): JSONObject =
        JSONObject(send(Request.Builder().url("$ORIGIN/getAccountSwitcherEndpoint"), "account switcher", null).removePrefix(")]}'"))

    /** Sends [request] dressed as the web app, with the cookies and SAPISIDHASH when signed in. */
    private fun send(request: Request.Builder, what: String, authUser: String?): String {
        request.header("User-Agent", BROWSER_UA).header("Origin", ORIGIN).header("X-Origin", ORIGIN)
            .header("X-Goog-AuthUser", authUser ?: sessionScope?.authUser ?: "0")
        sessionScope?.pageId?.let { request.header("X-Goog-PageId", it) }
        val cookies = sessionCookies()
        sapisidOf(cookies)?.let { sapisid ->
            val ts = System.currentTimeMillis() / 1000
            val sha = MessageDigest.getInstance("SHA-1").digest("$ts $sapisid $ORIGIN".toByteArray())
                .joinToString("") { "%02x".format(it) }
            request.header("Cookie", cookies!!).header("Authorization", "SAPISIDHASH ${ts}_$sha")
        }
        return http.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("$what failed (${response.code})")
            response.body?.string().orEmpty()
        }
    }

    /** [post] off the caller's thread, for suspend callers. */
    suspend fun postIo(endpoint: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) { post(endpoint, body) }

    suspend fun browse(browseId: String): JSONObject = postIo("browse", contextJson().put("browseId", browseId))

    // --- Parsing ---

    /** Calls [visit] on every object in [node], depth first, parents before children. */
    fun walkObjects(node: Any?, visit: (JSONObject) -> Unit) {
        when (node) {
            is JSONObject -> {
                visit(node)
                node.keys().forEach { walkObjects(node.opt(it), visit) }
            }
            is JSONArray -> for (i in 0 until node.length()) walkObjects(node.opt(i), visit)
        }
    }

    /** The first object held under [key] anywhere in [node]. */
    fun findObject(node: Any?, key: String): JSONObject? {
        var found: JSONObject? = null
        walkObjects(node) { if (found == null) found = it.optJSONObject(key) }
        return found
    }

    /** The text of `runs`, or `simpleText`. */
    fun runsText(o: JSONObject): String {
        val runs = o.optJSONArray("runs") ?: return o.optString("simpleText")
        return (0 until runs.length()).joinToString("") { runs.optJSONObject(it)?.optString("text").orEmpty() }
    }

    /** The widest thumbnail's url. */
    fun bigUrl(thumbnails: JSONArray): String? =
        (0 until thumbnails.length()).mapNotNull { thumbnails.optJSONObject(it) }
            .maxByOrNull { it.optInt("width") }?.optString("url")?.ifBlank { null }

    /** "1.2M subscribers" gives 1,200,000; null without a number. */
    fun parseCount(text: String): Long? {
        val m = Regex("([\\d.,]+)\\s*([KMB]?)", RegexOption.IGNORE_CASE).find(text) ?: return null
        val n = m.groupValues[1].replace(",", "").toDoubleOrNull() ?: return null
        return (n * when (m.groupValues[2].uppercase()) { "K" -> 1e3; "M" -> 1e6; "B" -> 1e9; else -> 1.0 }).toLong()
    }

    internal fun flexText(row: JSONObject, column: Int): JSONObject? = row.optJSONArray("flexColumns")
        ?.optJSONObject(column)?.optJSONObject("musicResponsiveListItemFlexColumnRenderer")?.optJSONObject("text")

    /** The widest image of a `{musicThumbnailRenderer:{thumbnail:{thumbnails}}}` holder. */
    internal fun thumbOf(holder: JSONObject?): String? = holder?.optJSONObject("musicThumbnailRenderer")
        ?.optJSONObject("thumbnail")?.optJSONArray("thumbnails")?.let { bigUrl(it) }

    private fun seconds(text: String?): Long =
        text?.trim()?.takeIf { DURATION.matches(it) }?.split(":")?.fold(0L) { acc, part -> acc * 60 + part.toLong() } ?: 0L

    /** A track whose artists are the [byline] runs linking a UC channel, else its first run. */
    private fun track(id: String, title: String, byline: JSONObject?, durationSec: Long, thumb: String?): Track {
        val runs = byline?.optJSONArray("runs")?.let { r -> (0 until r.length()).mapNotNull { r.optJSONObject(it) } }.orEmpty()
        fun channelOf(run: JSONObject) =
            run.optJSONObject("navigationEndpoint")?.optJSONObject("browseEndpoint")?.optString("browseId")?.takeIf { it.startsWith("UC") }
        val artists = runs.filter { channelOf(it) != null }
        val artist = artists.joinToString(", ") { it.optString("text") }.ifBlank { runs.firstOrNull()?.optString("text").orEmpty() }
        return Track(id, title, artist, artists.firstOrNull()?.let { "$ORIGIN/channel/${channelOf(it)}" }, durationSec, thumb)
    }

    /** A list row's track, or null when the row holds no video. */
    private fun rowTrack(row: JSONObject): Track? {
        val id = row.optJSONObject("playlistItemData")?.optString("videoId")?.ifBlank { null }
            ?: findObject(row, "watchEndpoint")?.optString("videoId")?.ifBlank { null } ?: return null
        val byline = flexText(row, 1)
        val duration = row.optJSONArray("fixedColumns")?.optJSONObject(0)
            ?.optJSONObject("musicResponsiveListItemFixedColumnRenderer")?.optJSONObject("text")?.let { runsText(it) }
            ?: byline?.optJSONArray("runs")?.let { r -> (0 until r.length()).map { r.optJSONObject(it)?.optString("text").orEmpty() } }
                ?.lastOrNull { DURATION.matches(it.trim()) }
        return track(id, flexText(row, 0)?.let { runsText(it) }.orEmpty(), byline, seconds(duration), thumbOf(row.optJSONObject("thumbnail")))
    }

    /** Every list-row track in [root], first of each id, in page order. */
    fun collectTracks(root: JSONObject): List<Track> {
        val tracks = mutableListOf<Track>()
        walkObjects(root) { o -> o.optJSONObject("musicResponsiveListItemRenderer")?.let { rowTrack(it) }?.let { tracks += it } }
        return tracks.distinctBy { it.id }
    }

    /** A two-row item: a video goes to [tracks], a browse target to [cards]. */
    fun parseTwoRow(item: JSONObject, tracks: MutableList<Track>, cards: MutableList<HomeCard>) {
        val title = item.optJSONObject("title")?.let { runsText(it) }?.ifBlank { null } ?: return
        val subtitle = item.optJSONObject("subtitle")
        val thumb = thumbOf(item.optJSONObject("thumbnailRenderer"))
        val nav = item.optJSONObject("navigationEndpoint") ?: return
        nav.optJSONObject("watchEndpoint")?.optString("videoId")?.ifBlank { null }
            ?.let { tracks += track(it, title, subtitle, 0, thumb); return }
        nav.optJSONObject("browseEndpoint")?.optString("browseId")?.ifBlank { null }
            ?.let { cards += HomeCard(it, title, subtitle?.let { s -> runsText(s) }, thumb) }
    }

    /** Every carousel, list or grid shelf in [root] holding tracks or cards. */
    fun parseShelves(root: JSONObject): List<HomeShelf> {
        val shelves = mutableListOf<HomeShelf>()
        walkObjects(root) { o ->
            val shelf = o.optJSONObject("musicCarouselShelfRenderer") ?: o.optJSONObject("musicShelfRenderer")
                ?: o.optJSONObject("gridRenderer") ?: return@walkObjects
            val header = shelf.optJSONObject("header")
            val title = (header?.optJSONObject("musicCarouselShelfBasicHeaderRenderer")?.optJSONObject("title")
                ?: header?.optJSONObject("gridHeaderRenderer")?.optJSONObject("title") ?: shelf.optJSONObject("title"))
                ?.let { runsText(it) }.orEmpty()
            val items = shelf.optJSONArray("contents") ?: shelf.optJSONArray("items") ?: return@walkObjects
            val tracks = mutableListOf<Track>()
            val cards = mutableListOf<HomeCard>()
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                item.optJSONObject("musicResponsiveListItemRenderer")?.let { rowTrack(it) }?.let { tracks += it }
                item.optJSONObject("musicTwoRowItemRenderer")?.let { parseTwoRow(it, tracks, cards) }
            }
            if (tracks.isNotEmpty() || cards.isNotEmpty()) shelves += HomeShelf(title, tracks, cards)
        }
        return shelves
    }

    private fun nextToken(holder: JSONObject, kind: String): String? = holder.optJSONArray("continuations")
        ?.optJSONObject(0)?.optJSONObject(kind)?.optString("continuation")?.ifBlank { null }

    /** The token of the next page of a sectioned page (home). */
    fun sectionContinuation(json: JSONObject): String? =
        (findObject(json, "sectionListRenderer") ?: findObject(json, "sectionListContinuation"))
            ?.let { nextToken(it, "nextContinuationData") }

    fun chartCountryLabel(root: JSONObject): String? =
        findObject(root, "musicSortFilterButtonRenderer")?.optJSONObject("title")?.let { runsText(it) }?.ifBlank { null }

    // --- Pages ---

    /** A playlist or album by id, browse id or link (its `list=` value). */
    suspend fun playlistPage(input: String): PlaylistPage {
        val id = input.trim().substringAfter("list=").substringBefore("&")
        val root = browse(if (id.startsWith("VL") || id.startsWith("MPRE")) id else "VL$id")
        val header = findObject(root, "musicResponsiveHeaderRenderer") ?: findObject(root, "musicDetailHeaderRenderer")
        return PlaylistPage(
            title = header?.optJSONObject("title")?.let { runsText(it) }.orEmpty(),
            uploader = (header?.optJSONObject("straplineTextOne") ?: header?.optJSONObject("subtitle"))
                ?.let { runsText(it) }?.ifBlank { null },
            thumbUrl = thumbOf(header?.optJSONObject("thumbnail")),
            tracks = collectTracks(root),
            nextPage = shelfContinuation(root),
        )
    }

    /** [page] with its next page's tracks appended. */
    suspend fun playlistMore(page: PlaylistPage): PlaylistPage {
        val token = page.nextPage ?: return page
        val root = postIo("browse", contextJson().put("continuation", token))
        return page.copy(tracks = page.tracks + collectTracks(root), nextPage = shelfContinuation(root))
    }

    private fun shelfContinuation(root: JSONObject): String? =
        listOf("musicPlaylistShelfRenderer", "musicShelfRenderer", "musicPlaylistShelfContinuation", "musicShelfContinuation")
            .firstNotNullOfOrNull { findObject(root, it) }?.let { nextToken(it, "nextContinuationData") }

    suspend fun playlistTracks(browseId: String): List<Track> = playlistPage(browseId).tracks

    /** The tracks of a `playlistPanelRenderer` (or its continuation) and the next radio token. */
    fun parseRadioPanel(panel: JSONObject): RadioPage {
        val items = panel.optJSONArray("contents") ?: JSONArray()
        val tracks = (0 until items.length()).mapNotNull { i ->
            val v = items.optJSONObject(i)?.optJSONObject("playlistPanelVideoRenderer") ?: return@mapNotNull null
            val id = v.optString("videoId").ifBlank { null } ?: return@mapNotNull null
            track(
                id, v.optJSONObject("title")?.let { runsText(it) }.orEmpty(), v.optJSONObject("shortBylineText"),
                seconds(v.optJSONObject("lengthText")?.let { runsText(it) }),
                v.optJSONObject("thumbnail")?.optJSONArray("thumbnails")?.let { bigUrl(it) },
            )
        }
        return RadioPage(tracks, nextToken(panel, "nextRadioContinuationData"))
    }

    suspend fun radioStart(videoId: String): RadioPage = radio(videoId, null)

    suspend fun radioMore(seedId: String, token: String): RadioPage = radio(seedId, token)

    private suspend fun radio(seedId: String, token: String?): RadioPage = withContext(Dispatchers.IO) {
        val body = contextJson().put("videoId", seedId).put("playlistId", "RDAMVM$seedId").put("isAudioOnly", true)
        if (token != null) body.put("continuation", token)
        val root = post("next", body)
        parseRadioPanel(findObject(root, "playlistPanelContinuation") ?: findObject(root, "playlistPanelRenderer") ?: JSONObject())
    }

    /** Adds a play to the account's history through the player's playback-tracking URL. */
    suspend fun registerWatch(videoId: String) {
        if (!isSignedIn()) return
        withContext(Dispatchers.IO) {
            val url = findObject(post("player", contextJson().put("videoId", videoId)), "videostatsPlaybackUrl")
                ?.optString("baseUrl")?.ifBlank { null } ?: return@withContext
            send(Request.Builder().url(url), "watch", null)
        }
    }

    // --- Identity ---

    /** Shapes for identity calls, as (delegated, authUser): a 401 moves on to the next. */
    fun identityShapeLadder(hasDataSyncId: Boolean, authUser: String): List<Pair<Boolean, String>> =
        listOfNotNull((true to authUser).takeIf { hasDataSyncId }, false to authUser, (false to "0").takeIf { authUser != "0" })

    /** Name, handle and photo of the first object with an `accountName`; null when all are missing. */
    fun parseIdentity(root: JSONObject): AccountInfo? {
        var holder: JSONObject? = null
        walkObjects(root) { if (holder == null && it.has("accountName")) holder = it }
        val o = holder ?: return null
        return AccountInfo(
            o.optJSONObject("accountName")?.let { runsText(it) }?.ifBlank { null },
            o.optJSONObject("channelHandle")?.let { runsText(it) }?.ifBlank { null },
            o.optJSONObject("accountPhoto")?.optJSONArray("thumbnails")?.let { bigUrl(it) }.biggerAvatar(),
        ).takeIf { it.name != null || it.handle != null || it.avatarUrl != null }
    }

    /** [a] with its missing fields taken from [b]. */
    fun mergeAccountInfo(a: AccountInfo?, b: AccountInfo?): AccountInfo? =
        if (a == null || b == null) a ?: b
        else AccountInfo(a.name ?: b.name, a.handle ?: b.handle, a.avatarUrl ?: b.avatarUrl)

    /** The avatar at 512 px. */
    fun String?.biggerAvatar(): String? = this?.replace(Regex("=s\\d+"), "=s512")
}
