// Stand-in for the YouTube Music internal API (music.youtube.com/youtubei/v1/*: browse, search, next,
// player, like/*, playlist/create, browse/edit_playlist, account/*, getAccountSwitcherEndpoint), for
// www.youtube.com/youtubei/v1/next (song credits) and for the s.youtube.com play stats. Pages are built
// from the catalogue in InnerTube's shapes; likes, playlists and history are its state.
package stubs

import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

private fun o(vararg p: Pair<String, Any?>) = JSONObject().apply { p.forEach { (k, v) -> if (v != null) put(k, v) } }
private fun runs(vararg parts: Any) = o("runs" to JSONArray(parts.map { if (it is String) o("text" to it) else it }))
private fun run(text: String, ep: JSONObject?) = o("text" to text, "navigationEndpoint" to ep)
private fun browseEp(id: String, type: String? = null, params: String? = null) = o("browseEndpoint" to o("browseId" to id, "params" to params,
    "browseEndpointContextSupportedConfigs" to type?.let { o("browseEndpointContextMusicConfig" to o("pageType" to "MUSIC_PAGE_TYPE_$it")) }))
private fun watchEp(id: String, list: String? = null) = o("watchEndpoint" to o("videoId" to id, "playlistId" to list))
private fun JSONArray.objs() = List(length()) { getJSONObject(it) }
private fun JSONArray.strs() = List(length()) { getString(it) }
private fun conts(token: String?, kind: String = "nextContinuationData") = token?.let { JSONArray().put(o(kind to o("continuation" to it))) }

/** Thrown to answer with an HTTP error. */
class Refuse(val code: Int, message: String) : Exception(message)

class YtMusic(cat: JSONObject) {
    class Playlist(val id: String, var title: String, val owner: String, val tracks: MutableList<String>, val own: Boolean)

    val tracks = cat.getJSONArray("tracks").objs()
    private val albums = cat.getJSONArray("albums").objs()
    private val artists = cat.getJSONArray("artists").objs()
    private val moods = cat.getJSONArray("moods").objs()
    private val account = cat.getJSONObject("account")
    private val playlists = (cat.getJSONArray("playlists").objs().map { pl(it, false) } +
        account.getJSONArray("playlists").objs().map { pl(it, true) }).toMutableList()
    private val own get() = playlists.filter { it.own }
    private val liked = account.getJSONArray("liked").strs().toMutableList()
    private val disliked = mutableSetOf<String>()
    private val history = account.getJSONArray("history").strs().toMutableList()

    private fun pl(p: JSONObject, own: Boolean) =
        Playlist(p.getString("id"), p.getString("title"), p.getString("owner"), p.getJSONArray("tracks").strs().toMutableList(), own)

    fun track(id: String) = tracks.find { it.getString("id") == id }
    fun albumOf(t: JSONObject) = albums.first { it.getString("id") == t.getString("album") }
    fun artistOf(t: JSONObject) = artist(albumOf(t).getString("artist"))!!
    private fun artist(id: String) = artists.find { it.getString("id") == id }
    private fun playable() = tracks.filter { !it.has("refused") && it.getString("id") !in disliked }
    private fun byViews() = playable().sortedByDescending { it.getLong("views") }
    private fun ids(list: List<String>) = list.mapNotNull(::track)

    /** Items whose [text] holds a word of [query], best matches (then most played) first. */
    fun match(query: String, items: List<JSONObject>, text: (JSONObject) -> String): List<JSONObject> {
        val words = StandIn.norm(query).split(" ").filter { it.length > 1 }
        return items.map { it to words.count { w -> StandIn.norm(text(it)).contains(w) } }.filter { it.second > 0 }
            .sortedWith(compareBy({ -it.second }, { -it.first.optLong("views") })).map { it.first }
    }

    // ---- requests ----

    fun answer(host: String, endpoint: String, r: RecordedRequest, url: HttpUrl): MockResponse {
        val body = r.body.readUtf8().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        return try {
            val who = signedIn(r, body) ?: throw Refuse(401, "Request had invalid authentication credentials.")
            val reply = when (endpoint) {
                "browse" -> browse(body, url, who)
                "search" -> search(body, url)
                "next" -> if (host == "www.youtube.com") credits(body) else next(body, url)
                "player" -> player(body, url)
                "visitor_id" -> JSONObject()
                "like/like", "like/removelike", "like/dislike", "like/removedislike" -> like(endpoint, body, who)
                "playlist/create" -> create(body, who)
                "browse/edit_playlist" -> edit(body, who)
                "account/account_menu" -> need(who).let { o("actions" to JSONArray().put(o("openPopupAction" to o("popup" to
                    o("multiPageMenuRenderer" to o("header" to o("activeAccountHeaderRenderer" to identity(false)))))))) }
                "account/accounts_list" -> need(who).let { o("contents" to JSONArray().put(accountSection())) }
                "getAccountSwitcherEndpoint" -> need(who).let {
                    return MockResponse().setBody(")]}'\n" + o("data" to o("actions" to JSONArray().put(o("getMultiPageMenuAction" to
                        o("menu" to o("multiPageMenuRenderer" to o("sections" to JSONArray().put(accountSection())))))))))
                }
                else -> throw Refuse(404, "Not found")
            }
            // Every reply carries the same fixed visitorData from VISITOR, whoever asks, while
            // YouTube hands out visitor data per visitor.
            MockResponse().setHeader("Content-Type", "application/json")
                .setBody(reply.put("responseContext", o("visitorData" to VISITOR)).toString())
        } catch (e: Refuse) {
            MockResponse().setResponseCode(e.code).setBody(o("error" to o("code" to e.code, "message" to e.message)).toString())
        }
    }

    /** true signed in, false anonymous (no Authorization), null for credentials that don't match the account. */
    private fun signedIn(r: RecordedRequest, body: JSONObject): Boolean? {
        val auth = r.getHeader("Authorization") ?: return false
        val sapisid = cookies(r).let { it["SAPISID"] ?: it["__Secure-3PAPISID"] }
        val hash = Regex("SAPISIDHASH (\\d+)_([0-9a-f]{40})").find(auth)?.groupValues ?: return null
        val origin = r.getHeader("Origin") ?: r.getHeader("X-Origin") ?: "https://music.youtube.com"
        val behalf = body.optJSONObject("context")?.optJSONObject("user")?.optString("onBehalfOfUser").orEmpty()
        val sha = MessageDigest.getInstance("SHA-1").digest("${hash[1]} $sapisid $origin".toByteArray()).joinToString("") { "%02x".format(it) }
        return (sapisid == signedInCookies()["SAPISID"] && sha == hash[2] &&
            (r.getHeader("X-Goog-AuthUser") ?: "0") == account.getString("authUser") &&
            behalf.substringBefore("||") in setOf("", account.getString("dataSyncId"))).takeIf { it }
    }

    private fun cookies(r: RecordedRequest) = r.getHeader("Cookie").orEmpty().split(";")
        .mapNotNull { c -> c.trim().split("=", limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }.toMap()

    /** The cookies a signed-in browser holds for this account. */
    fun signedInCookies(): Map<String, String> = account.getJSONObject("cookies").let { c -> c.keys().asSequence().associateWith { c.getString(it) } }

    private fun need(who: Boolean) { if (!who) throw Refuse(401, "Request is missing required authentication credential.") }

    private fun token(b: JSONObject, url: HttpUrl) =
        b.optString("continuation").ifBlank { null } ?: url.queryParameter("continuation") ?: url.queryParameter("ctoken")

    // ---- renderers ----

    private fun thumbs(key: String, video: Boolean = false) = o("thumbnails" to JSONArray(
        if (video) listOf("mqdefault" to (320 to 180), "hqdefault" to (480 to 360)).map { (n, s) ->
            o("url" to "https://i.ytimg.com/vi/$key/$n.jpg", "width" to s.first, "height" to s.second) }
        else listOf(120, 544).map { s -> o("url" to "https://lh3.googleusercontent.com/$key=w$s-h$s-l90-rj", "width" to s, "height" to s) }))
    private fun art(t: JSONObject) = if (t.optBoolean("video")) thumbs(t.getString("id"), true) else thumbs(t.getString("album"))
    private fun mtr(th: JSONObject) = o("musicThumbnailRenderer" to o("thumbnail" to th))
    private fun flex(text: JSONObject) = o("musicResponsiveListItemFlexColumnRenderer" to o("text" to text))
    private fun dur(t: JSONObject) = t.getInt("duration").let { "%d:%02d".format(it / 60, it % 60) }
    private fun artistRun(t: JSONObject) = artistOf(t).let { run(it.getString("name"), browseEp(it.getString("id"), "ARTIST")) }
    private fun albumRun(t: JSONObject) = albumOf(t).let { run(it.getString("title"), browseEp(it.getString("id"), "ALBUM")) }
    private fun plays(t: JSONObject) = t.getLong("views").let { v -> if (v >= 1_000_000) "%.1fM plays".format(v / 1e6) else "${v / 1000}K plays" }

    private fun trackItem(t: JSONObject) = t.getString("id").let { id ->
        o("musicResponsiveListItemRenderer" to o("thumbnail" to mtr(art(t)), "playlistItemData" to o("videoId" to id),
            "flexColumns" to JSONArray(listOf(flex(runs(run(t.getString("title"), watchEp(id)))),
                flex(runs(artistRun(t), " • ", albumRun(t), " • ", dur(t))), flex(runs(plays(t))))),
            "fixedColumns" to JSONArray().put(o("musicResponsiveListItemFixedColumnRenderer" to o("text" to runs(dur(t))))),
            "overlay" to o("musicItemThumbnailOverlayRenderer" to o("content" to o("musicPlayButtonRenderer" to o("playNavigationEndpoint" to watchEp(id)))))))
    }

    /** A search row for an album, artist or playlist. */
    private fun listItem(title: String, sub: JSONObject, ep: JSONObject, th: JSONObject) = o("musicResponsiveListItemRenderer" to o(
        "thumbnail" to mtr(th), "navigationEndpoint" to ep, "flexColumns" to JSONArray(listOf(flex(runs(run(title, ep))), flex(sub)))))

    private fun twoRow(title: String, sub: JSONObject, ep: JSONObject, th: JSONObject) = o("musicTwoRowItemRenderer" to o(
        "title" to runs(run(title, ep)), "subtitle" to sub, "navigationEndpoint" to ep, "thumbnailRenderer" to mtr(th)))

    private fun albumSub(a: JSONObject) = runs("Album", " • ", artist(a.getString("artist"))!!.getString("name"), " • ", a.getString("year"))
    private fun plSub(p: Playlist) = runs("Playlist", " • ", p.owner, " • ", "${p.tracks.size} songs")
    private fun albumCard(a: JSONObject) = twoRow(a.getString("title"), albumSub(a), browseEp(a.getString("id"), "ALBUM"), thumbs(a.getString("id")))
    private fun playlistCard(p: Playlist) = twoRow(p.title, plSub(p), browseEp("VL${p.id}", "PLAYLIST"), thumbs(p.id))
    private fun artistCard(a: JSONObject) = twoRow(a.getString("name"), runs(a.getString("subscribers")),
        browseEp(a.getString("id"), "ARTIST"), thumbs(a.getString("id")))
    private fun moodParams(m: JSONObject) = Base64.getEncoder().encodeToString("mood:${m.getString("key")}".toByteArray())
    private fun moodButton(m: JSONObject) = o("musicNavigationButtonRenderer" to o("buttonText" to runs(m.getString("title")),
        "solid" to o("leftStripeColor" to m.getLong("color")), "clickCommand" to browseEp("FEmusic_moods_and_genres_category", params = moodParams(m))))

    private fun carousel(title: String, items: List<JSONObject>) = o("musicCarouselShelfRenderer" to o(
        "header" to o("musicCarouselShelfBasicHeaderRenderer" to o("title" to runs(title))), "contents" to JSONArray(items)))
    private fun shelf(title: String, items: List<JSONObject>, token: String? = null) =
        o("musicShelfRenderer" to o("title" to runs(title), "contents" to JSONArray(items), "continuations" to conts(token)))
    private fun grid(title: String, items: List<JSONObject>) =
        o("gridRenderer" to o("header" to o("gridHeaderRenderer" to o("title" to runs(title))), "items" to JSONArray(items)))
    private fun page(sections: List<JSONObject>, token: String? = null, header: JSONObject? = null) = o("header" to header,
        "contents" to o("singleColumnBrowseResultsRenderer" to o("tabs" to JSONArray().put(o("tabRenderer" to o("content" to
            o("sectionListRenderer" to o("contents" to JSONArray(sections), "continuations" to conts(token)))))))))

    /** [items] from [from], [size] at a time, with the token of the next page when there is one. */
    private fun <T> slice(items: List<T>, from: Int, size: Int, key: String) =
        items.drop(from).take(size) to (if (from + size < items.size) "$key|${from + size}" else null)

    // ---- browse ----

    private fun browse(b: JSONObject, url: HttpUrl, who: Boolean): JSONObject {
        // Continuation tokens here are readable text in the form "kind|arg|offset", unlike
        // YouTube's opaque tokens. A token in any other form makes split or toInt throw outside
        // the Refuse handler, so StandIn answers it with a 500.
        token(b, url)?.let { t ->
            val (kind, arg, from) = t.split("|").let { Triple(it[0], it[1], it[2].toInt()) }
            return if (kind == "home") {
                val (s, next) = slice(home(who), from, 2, "home|")
                o("continuationContents" to o("sectionListContinuation" to o("contents" to JSONArray(s), "continuations" to conts(next))))
            } else {
                val (s, next) = slice(collection(arg, who).second, from, PAGE, "list|$arg")
                o("continuationContents" to o("musicPlaylistShelfContinuation" to o("contents" to JSONArray(s.map(::trackItem)), "continuations" to conts(next))))
            }
        }
        val id = b.getString("browseId")
        val library = { title: String, items: List<JSONObject> -> need(who); page(listOf(grid(title, items))) }
        return when {
            id == "FEmusic_home" -> slice(home(who), 0, 2, "home|").let { (s, next) -> page(s, next) }
            id == "FEmusic_explore" -> page(listOf(carousel("New albums & singles", albums.sortedByDescending { it.getString("year") }.map(::albumCard)),
                carousel("Trending", byViews().take(10).map(::trackItem)), carousel("Moods & genres", moods.map(::moodButton))))
            // The country changes only the chooser's label. The top songs and top artists are the
            // same for every country, while YouTube Music's charts differ by country.
            id == "FEmusic_charts" -> charts(b)
            id == "FEmusic_moods_and_genres" -> page(moods.groupBy { it.getString("section") }.map { (title, ms) -> grid(title, ms.map(::moodButton)) })
            id == "FEmusic_moods_and_genres_category" -> mood(b.optString("params"))
            id == "FEmusic_mixed_for_you" -> page(listOf(carousel("Mixed for you", playlists.filter { !it.own }
                .sortedByDescending { p -> p.tracks.count { it in liked } }.map(::playlistCard))))
            id == "FEmusic_history" -> need(who).let { page(listOf(shelf("Recently played", ids(history).map(::trackItem)))) }
            id == "FEmusic_liked_albums" -> library("Albums", account.getJSONArray("likedAlbums").strs().map { a -> albumCard(albums.first { it.getString("id") == a }) })
            id == "FEmusic_liked_playlists" -> library("Playlists", listOf(playlistCard(Playlist("LM", "Liked Music", "Auto playlist", liked, true))) + own.map(::playlistCard))
            id.startsWith("FEmusic_library_corpus") -> library("Artists", account.getJSONArray("subscriptions").strs().mapNotNull(::artist).map(::artistCard))
            id.startsWith("UC") -> channel(id)
            else -> collection(id.removePrefix("VL"), who).let { (header, list) ->
                val (s, next) = slice(list, 0, PAGE, "list|${id.removePrefix("VL")}")
                page(listOf(o("musicPlaylistShelfRenderer" to o("playlistId" to id.removePrefix("VL"), "contents" to JSONArray(s.map(::trackItem)),
                    "continuations" to conts(next)))), header = header)
            }
        }
    }

    /** Home shelves, two a page. */
    private fun home(who: Boolean): List<JSONObject> = listOfNotNull(
        carousel("Quick picks", (if (who && liked.isNotEmpty()) radio(track(liked.first())!!).drop(1) else byViews()).take(8).map(::trackItem)),
        if (who && history.isNotEmpty()) carousel("Listen again", ids(history).map(::trackItem)) else null,
        carousel("Featured playlists", playlists.filter { !it.own }.map(::playlistCard)),
        carousel("New releases", albums.sortedByDescending { it.getString("year") }.map(::albumCard)),
        carousel("Artists to follow", artists.map(::artistCard)),
    ) + moods.filter { it.getString("section") == moods.first().getString("section") }.map { m ->
        carousel("${m.getString("title")} picks", playable().filter { m.getString("key") in it.getJSONArray("moods").strs() }.map(::trackItem))
    }

    private fun charts(b: JSONObject): JSONObject {
        val gl = b.optJSONObject("formData")?.optJSONArray("selectedValues")?.optString(0)?.ifBlank { null }
            ?: b.optJSONObject("context")?.optJSONObject("client")?.optString("gl")?.ifBlank { null } ?: "US"
        val country = Locale("", gl.uppercase()).getDisplayCountry(Locale.ENGLISH)
        val chooser = o("musicSideAlignedItemRenderer" to o("startItems" to JSONArray().put(o("musicSortFilterButtonRenderer" to o("title" to runs(country))))))
        return page(listOf(o("musicShelfRenderer" to o("subheaders" to JSONArray().put(chooser), "contents" to JSONArray())),
            carousel("Top songs", byViews().take(20).map(::trackItem)), carousel("Top artists", artists.map(::artistCard))))
    }

    private fun mood(params: String): JSONObject {
        val m = moods.find { moodParams(it) == params } ?: throw Refuse(404, "Unknown mood")
        val title = m.getString("title")
        val inMood = playable().filter { m.getString("key") in it.getJSONArray("moods").strs() }.map { it.getString("id") }
        return page(listOf(carousel("$title playlists", playlists.filter { !it.own && it.tracks.any(inMood::contains) }
            .sortedByDescending { it.tracks.count(inMood::contains) }.map(::playlistCard)),
            carousel("$title songs", ids(inMood).map(::trackItem))), header = o("musicHeaderRenderer" to o("title" to runs(title))))
    }

    private fun channel(id: String): JSONObject {
        val a = artist(id) ?: throw Refuse(404, "Channel not found")
        val songs = tracks.filter { artistOf(it) == a }.sortedByDescending { it.getLong("views") }
        val header = o("musicImmersiveHeaderRenderer" to o("title" to runs(a.getString("name")), "description" to runs(a.getString("about")),
            "thumbnail" to mtr(thumbs(id)), "subscriberCountText" to runs(a.getString("subscribers")),
            "subscriptionButton" to o("subscribeButtonRenderer" to o("channelId" to id,
                "subscribed" to (id in account.getJSONArray("subscriptions").strs()), "subscriberCountText" to runs(a.getString("subscribers"))))))
        return page(listOf(shelf("Songs", songs.map(::trackItem)), carousel("Albums", albums.filter { it.getString("artist") == id }.map(::albumCard)),
            carousel("Fans might also like", artists.filter { it != a }.map(::artistCard))), header = header)
    }

    /** A playlist, album or Liked Music: its header and track ids. */
    private fun collection(id: String, who: Boolean): Pair<JSONObject, List<JSONObject>> {
        fun header(title: String, sub: JSONObject, th: JSONObject, n: Int) = o("musicDetailHeaderRenderer" to o("title" to runs(title),
            "subtitle" to sub, "straplineTextOne" to runs(sub.getJSONArray("runs").getJSONObject(2).getString("text")), "secondSubtitle" to runs("$n songs"), "thumbnail" to o("croppedSquareThumbnailRenderer" to o("thumbnail" to th))))
        if (id == "LM") {
            need(who)
            return header("Liked Music", runs("Playlist", " • ", account.getString("name")), thumbs("LM"), liked.size) to ids(liked)
        }
        albums.find { it.getString("id") == id || it.getString("playlistId") == id }?.let { a ->
            val list = tracks.filter { it.getString("album") == a.getString("id") }
            return header(a.getString("title"), albumSub(a), thumbs(a.getString("id")), list.size) to list
        }
        val p = playlists.find { it.id == id } ?: throw Refuse(404, "Requested entity was not found.")
        if (p.own) need(who)
        return header(p.title, plSub(p), thumbs(p.id), p.tracks.size) to ids(p.tracks)
    }

    // ---- search ----

    private fun search(b: JSONObject, url: HttpUrl): JSONObject {
        val t = token(b, url)?.split("|", limit = 3)
        val kind = t?.get(0) ?: b.optString("params").ifBlank { null }?.let { KINDS[Base64.getDecoder().decode(it)[5].toInt() shr 3] }
        val query = t?.get(2) ?: b.optString("query")
        if (kind == null) {
            return results(KINDS.values.map { k -> shelf(k.replaceFirstChar(Char::uppercase), found(k, query).take(3)) }
                .filter { it.getJSONObject("musicShelfRenderer").getJSONArray("contents").length() > 0 })
        }
        val (items, next) = slice(found(kind, query), t?.get(1)?.toInt() ?: 0, if (kind == "songs" || kind == "videos") 5 else 20, kind)
        val more = next?.let { "$it|$query" }
        return if (t != null) o("continuationContents" to o("musicShelfContinuation" to o("contents" to JSONArray(items), "continuations" to conts(more))))
        else results(listOf(shelf(kind.replaceFirstChar(Char::uppercase), items, more)))
    }

    private fun results(shelves: List<JSONObject>) = o("contents" to o("tabbedSearchResultsRenderer" to o("tabs" to JSONArray().put(
        o("tabRenderer" to o("title" to "YT Music", "selected" to true, "content" to o("sectionListRenderer" to o("contents" to JSONArray(shelves)))))))))

    private fun found(kind: String, q: String): List<JSONObject> = when (kind) {
        "songs", "videos" -> match(q, tracks.filter { kind == "songs" || it.optBoolean("video") }) { t ->
            "${t.getString("title")} ${artistOf(t).getString("name")} ${albumOf(t).getString("title")} ${t.getJSONArray("moods").strs().joinToString(" ")}"
        }.map(::trackItem)
        "albums" -> match(q, albums) { "${it.getString("title")} ${artist(it.getString("artist"))!!.getString("name")}" }
            .map { listItem(it.getString("title"), albumSub(it), browseEp(it.getString("id"), "ALBUM"), thumbs(it.getString("id"))) }
        "artists" -> match(q, artists) { it.getString("name") }.map {
            listItem(it.getString("name"), runs("Artist", " • ", it.getString("subscribers")), browseEp(it.getString("id"), "ARTIST"), thumbs(it.getString("id"))) }
        else -> playlists.filter { !it.own }.let { ps -> match(q, ps.map { o("id" to it.id, "text" to "${it.title} ${it.owner}") }) { it.getString("text") }
            .map { m -> ps.first { it.id == m.getString("id") } } }
            .map { listItem(it.title, runs(it.owner, " • ", "${it.tracks.size} songs"), browseEp("VL${it.id}", "PLAYLIST"), thumbs(it.id)) }
    }

    // ---- next, player, credits ----

    /** The seed, then the catalogue by likeness to it: same artist, shared moods, plays. */
    private fun radio(seed: JSONObject): List<JSONObject> {
        val moods = seed.getJSONArray("moods").strs()
        return listOf(seed) + playable().filter { it != seed }.sortedWith(compareBy(
            { t -> -((if (artistOf(t) == artistOf(seed)) 2 else 0) + t.getJSONArray("moods").strs().count(moods::contains)) },
            { -it.getLong("views") }))
    }

    private fun next(b: JSONObject, url: HttpUrl): JSONObject {
        val t = token(b, url)?.split("|")
        val seed = track(t?.get(1) ?: b.getString("videoId")) ?: throw Refuse(404, "Video unavailable")
        val (items, more) = slice(radio(seed), t?.get(2)?.toInt() ?: 0, 10, "radio|${seed.getString("id")}")
        val panel = o("title" to "Radio", "playlistId" to "RDAMVM${seed.getString("id")}", "continuations" to conts(more, "nextRadioContinuationData"),
            "contents" to JSONArray(items.map { x -> val id = x.getString("id")
                o("playlistPanelVideoRenderer" to o("videoId" to id, "title" to runs(x.getString("title")), "lengthText" to runs(dur(x)),
                    "longBylineText" to runs(artistRun(x), " • ", albumRun(x), " • ", albumOf(x).getString("year")), "shortBylineText" to runs(artistRun(x)),
                    "thumbnail" to art(x), "navigationEndpoint" to watchEp(id, "RDAMVM${seed.getString("id")}"))) }))
        if (t != null) return o("continuationContents" to o("playlistPanelContinuation" to panel))
        return o("currentVideoEndpoint" to watchEp(seed.getString("id")), "contents" to o("singleColumnMusicWatchNextResultsRenderer" to o("tabbedRenderer" to
            o("watchNextTabbedResultsRenderer" to o("tabs" to JSONArray().put(o("tabRenderer" to o("title" to "Up next",
                "content" to o("musicQueueRenderer" to o("content" to o("playlistPanelRenderer" to panel)))))))))))
    }

    private fun credits(b: JSONObject): JSONObject {
        val t = track(b.getString("videoId")) ?: throw Refuse(404, "Video unavailable")
        val c = t.optJSONObject("credits") ?: o("Performed by" to artistOf(t).getString("name"))
        val text = c.keys().asSequence().joinToString("\n\n") { "$it: ${c.getString(it)}" }
        return o("engagementPanels" to JSONArray().put(o("confirmDialogRenderer" to o("title" to runs("Song credits"),
            "dialogMessages" to JSONArray().put(runs(text))))))
    }

    private fun player(b: JSONObject, url: HttpUrl): JSONObject {
        val id = b.getString("videoId")
        val t = track(id) ?: return o("playabilityStatus" to o("status" to "ERROR", "reason" to "This video is unavailable"))
        if (t.has("refused")) return o("playabilityStatus" to o("status" to "UNPLAYABLE", "reason" to t.getString("refused")))
        val client = b.optJSONObject("context")?.optJSONObject("client")?.optString("clientName") ?: "WEB_REMIX"
        val base = url.newBuilder().encodedPath("/").query(null).build().toString().trimEnd('/')
        // Each format gets a plain url that can be fetched directly, with no signatureCipher to
        // work out and whatever clientName is sent.
        val formats = FORMATS.map { (itag, mime, bitrate) ->
            val len = wavLength(t, rateOf(itag))
            o("itag" to itag, "mimeType" to mime, "bitrate" to bitrate, "averageBitrate" to bitrate, "contentLength" to "$len",
                "approxDurationMs" to "${t.getInt("duration") * 1000}", "audioSampleRate" to "${rateOf(itag)}", "audioChannels" to 1,
                "audioQuality" to if (bitrate >= 128_000) "AUDIO_QUALITY_MEDIUM" else "AUDIO_QUALITY_LOW",
                "url" to "$base/rr1---sn-forte.googlevideo.com/videoplayback?id=$id&itag=$itag&clen=$len&dur=${t.getInt("duration")}.000&c=$client")
        }
        return o("playabilityStatus" to o("status" to "OK"), "streamingData" to o("expiresInSeconds" to "21540", "adaptiveFormats" to JSONArray(formats)),
            "videoDetails" to o("videoId" to id, "title" to t.getString("title"), "author" to artistOf(t).getString("name"),
                "channelId" to artistOf(t).getString("id"), "lengthSeconds" to "${t.getInt("duration")}", "thumbnail" to art(t)),
            "playbackTracking" to o("videostatsPlaybackUrl" to o("baseUrl" to "https://s.youtube.com/api/stats/playback?docid=$id&ns=yt"),
                "videostatsWatchtimeUrl" to o("baseUrl" to "https://s.youtube.com/api/stats/watchtime?docid=$id&ns=yt")))
    }

    /** A play reported on s.youtube.com goes to the front of the signed-in account's history. */
    fun stats(url: HttpUrl, r: RecordedRequest): MockResponse {
        val id = url.queryParameter("docid")
        if (id != null && track(id) != null && cookies(r)["SAPISID"] == signedInCookies()["SAPISID"]) { history.remove(id); history.add(0, id) }
        return MockResponse().setResponseCode(204)
    }

    // ---- account state ----

    private fun like(endpoint: String, b: JSONObject, who: Boolean): JSONObject {
        need(who)
        val id = b.optJSONObject("target")?.optString("videoId").orEmpty()
        if (track(id) == null) throw Refuse(400, "Invalid target")
        when (endpoint) {
            "like/like" -> { liked.remove(id); liked.add(0, id); disliked.remove(id) }
            "like/removelike" -> liked.remove(id)
            "like/dislike" -> { disliked.add(id); liked.remove(id) }
            else -> disliked.remove(id)
        }
        return JSONObject()
    }

    private fun create(b: JSONObject, who: Boolean): JSONObject {
        need(who)
        val title = b.optString("title").ifBlank { throw Refuse(400, "Title required") }
        // Only the title and the known videoIds are used. Description and privacy settings, which
        // YouTube Music's create request can carry, are ignored.
        val p = Playlist("PLada%016d".format(own.size + 1), title, account.getString("name"),
            (b.optJSONArray("videoIds")?.strs() ?: emptyList()).filter { track(it) != null }.toMutableList(), true)
        playlists += p; return o("playlistId" to p.id)
    }

    private fun edit(b: JSONObject, who: Boolean): JSONObject {
        need(who)
        val p = own.find { it.id == b.optString("playlistId") } ?: throw Refuse(403, "The caller does not have permission")
        for (a in b.optJSONArray("actions")?.objs().orEmpty()) when (a.optString("action")) {
            "ACTION_ADD_VIDEO" -> a.optString("addedVideoId").let { if (track(it) == null) throw Refuse(400, "Invalid video") else p.tracks += it }
            "ACTION_REMOVE_VIDEO" -> p.tracks.remove(a.optString("removedVideoId"))
            "ACTION_SET_PLAYLIST_NAME" -> p.title = a.optString("playlistName")
        }
        return o("status" to "STATUS_SUCCEEDED")
    }

    private fun identity(simple: Boolean): JSONObject {
        fun text(s: String) = if (simple) o("simpleText" to s) else runs(s)
        return o("accountName" to text(account.getString("name")), "channelHandle" to text(account.getString("handle")),
            "accountPhoto" to o("thumbnails" to JSONArray().put(o("url" to account.getString("avatar"), "width" to 88, "height" to 88))))
    }

    private fun accountSection() = o("accountSectionListRenderer" to o("contents" to JSONArray().put(o("accountItemSectionRenderer" to o(
        "contents" to JSONArray().put(o("accountItem" to identity(true).put("isSelected", true).put("hasChannel", true)
            .put("serviceEndpoint", o("selectActiveIdentityEndpoint" to o("supportedTokens" to JSONArray(listOf(
                o("accountStateToken" to o("hasChannel" to true, "obfuscatedGaiaId" to account.getString("dataSyncId"))),
                o("datasyncIdToken" to o("datasyncIdToken" to account.getString("dataSyncId") + "||"))))))))))))))

    companion object {
        const val VISITOR = "CgtGb3J0ZVN0YW5kSW4%3D"
        const val PAGE = 10
        private val KINDS = mapOf(1 to "songs", 2 to "videos", 3 to "albums", 4 to "artists", 5 to "playlists")
        /** itag, mime type, bitrate: what YouTube offers for audio. The bytes are always a WAV tone. */
        val FORMATS = listOf(Triple(251, "audio/webm; codecs=\"opus\"", 160_000), Triple(140, "audio/mp4; codecs=\"mp4a.40.2\"", 128_000),
            Triple(250, "audio/webm; codecs=\"opus\"", 64_000), Triple(249, "audio/webm; codecs=\"opus\"", 48_000),
            Triple(139, "audio/mp4; codecs=\"mp4a.40.5\"", 48_000))
        // The sample rate comes from the bitrate, not from the codec. Itag 251 (160 000 bit/s)
        // gets 10 000 Hz, and the 48 000 bit/s formats come out at 3 000 and are raised to 8 000
        // Hz. Real opus audio at itag 251 runs at 48 000 Hz.
        fun rateOf(itag: Int) = maxOf(8000, FORMATS.first { it.first == itag }.third / 16)
        // The contentLength is that of the 16-bit mono WAV that is actually served: a 240 s track
        // at 10 000 Hz comes to 44 + 4 800 000 bytes, unrelated to the advertised codec's size.
        fun wavLength(t: JSONObject, rate: Int) = 44L + t.getInt("duration").toLong() * rate * 2
    }
}
