/*
 * Keeps the last successful results for each string key in one JSON object file in the app's files
 * directory, so they can be shown again later. The first access loads the whole file into an
 * in-memory map, and that map stays in use from then on. The typed put and get pairs turn tracks,
 * album refs, home shelves and mood sections into JSON array strings and parse them back. A get
 * returns null when the key is missing, the value is blank or can't be parsed, or the parsed list
 * is empty. Reads and writes share one lock, and every write rewrites the whole file.
 */
package com.lorleto.forte.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Nullable URLs are written as JSON null instead of being left out, so toTrack can tell a stored
 * null apart from a real value.
 */
fun Track.toJson(): JSONObject = JSONObject()
    .put("id", id).put("title", title).put("artist", artist)
    .put("artistUrl", artistUrl ?: JSONObject.NULL).put("durationSec", durationSec)
    .put("thumbUrl", thumbUrl ?: JSONObject.NULL).put("viewCount", viewCount)

/**
 * The isNull checks stop a stored JSON null from coming back as text. A missing viewCount reads as
 * -1, but a missing durationSec reads as 0.
 */
fun JSONObject.toTrack(): Track = Track(
    id = optString("id"), title = optString("title"), artist = optString("artist"),
    artistUrl = optString("artistUrl").takeIf { it.isNotBlank() && !isNull("artistUrl") },
    durationSec = optLong("durationSec"),
    thumbUrl = optString("thumbUrl").takeIf { it.isNotBlank() && !isNull("thumbUrl") },
    viewCount = optLong("viewCount", -1L),
)

/**
 * Últimos datos *buenos* cacheados en disco, indexados por clave.
 */
object LastGood {
    private const val FILE_NAME = "lastgood.json"
    // Guards map and the file; every access to either goes through synchronized(lock).
    private val lock = Any()
    // Stays null until the first load, then holds the only in-memory copy of the stored entries.
    private var map: MutableMap<String, String>? = null

    // Must be called while holding lock. If reading or parsing fails, the result is an empty map,
    // and that empty map is cached too, so the next put replaces the bad file.
    private fun load(context: Context): MutableMap<String, String> {
        map?.let { return it }
        val m = mutableMapOf<String, String>()
        runCatching {
            val f = File(context.filesDir, FILE_NAME)
            if (f.isFile) {
                val o = JSONObject(f.readText())
                val keys = o.keys()
                // optString stores a non-string value as its text form.
                while (keys.hasNext()) { val k = keys.next(); m[k] = o.optString(k) }
            }
        }
        map = m
        return m
    }

    // A blank stored value is reported as missing.
    fun get(context: Context, key: String): String? = synchronized(lock) { load(context)[key]?.takeIf { it.isNotBlank() } }

    // The whole map is written back on every call. If the write fails, the error is swallowed: the
    // memory copy has the new value but the file does not.
    fun put(context: Context, key: String, value: String) {
        synchronized(lock) {
            val m = load(context)
            m[key] = value
            runCatching {
                val o = JSONObject(); m.forEach { (k, v) -> o.put(k, v) }
                File(context.filesDir, FILE_NAME).writeText(o.toString())
            }
        }
    }

    fun putTracks(context: Context, key: String, tracks: List<Track>) {
        // Building the JSON happens outside the lock; only the underlying put takes it.
        val arr = JSONArray(); tracks.forEach { arr.put(it.toJson()) }
        put(context, key, arr.toString())
    }

    // Array entries that are not objects are skipped. If no track is left, or the text is not a
    // JSON array, the result is null.
    fun getTracks(context: Context, key: String): List<Track>? = get(context, key)?.let {
        runCatching {
            val a = JSONArray(it)
            buildList { for (i in 0 until a.length()) a.optJSONObject(i)?.let { o -> add(o.toTrack()) } }
                .takeIf { l -> l.isNotEmpty() }
        }.getOrNull()
    }

    // Missing artist, thumbUrl and detail are stored as JSON null, matching what getRefs checks
    // for.
    @Throws(JSONException::class)
    fun putRefs(context: Context, key: String, refs: List<AlbumRef>) {
        val arr = JSONArray()
        refs.forEach { r ->
            arr.put(JSONObject().put("url", r.url).put("title", r.title).put("artist", r.artist ?: JSONObject.NULL)
                .put("thumbUrl", r.thumbUrl ?: JSONObject.NULL).put("detail", r.detail ?: JSONObject.NULL))
        }
        put(context, key, arr.toString())
    }

    fun getRefs(context: Context, key: String): List<AlbumRef>? = get(context, key)?.let {
        runCatching {
            val a = JSONArray(it)
            buildList {
                for (i in 0 until a.length()) {
                    val o = a.optJSONObject(i) ?: continue
                    add(AlbumRef(
                        url = o.optString("url"), title = o.optString("title"),
                        artist = o.optString("artist").takeIf { s -> s.isNotBlank() && !o.isNull("artist") },
                        thumbUrl = o.optString("thumbUrl").takeIf { s -> s.isNotBlank() && !o.isNull("thumbUrl") },
                        detail = o.optString("detail").takeIf { s -> s.isNotBlank() && !o.isNull("detail") },
                    ))
                }
            }.takeIf { l -> l.isNotEmpty() }
        }.getOrNull()
    }

    // Each shelf is stored as one object holding its title, a tracks array and a cards array.
    fun putShelves(context: Context, key: String, shelves: List<YtAccount.HomeShelf>) {
        val arr = JSONArray()
        shelves.forEach { shelf ->
            val tr = JSONArray(); shelf.tracks.forEach { tr.put(it.toJson()) }
            val ca = JSONArray()
            shelf.cards.forEach { card ->
                ca.put(JSONObject().put("browseId", card.browseId).put("title", card.title)
                    .put("subtitle", card.subtitle ?: JSONObject.NULL).put("thumbUrl", card.thumbUrl ?: JSONObject.NULL))
            }
            arr.put(JSONObject().put("title", shelf.title).put("tracks", tr).put("cards", ca))
        }
        put(context, key, arr.toString())
    }

    fun getShelves(context: Context, key: String): List<YtAccount.HomeShelf>? = get(context, key)?.let {
        runCatching {
            val a = JSONArray(it)
            buildList {
                for (i in 0 until a.length()) {
                    val o = a.optJSONObject(i) ?: continue
                    // A missing tracks or cards array reads as empty, so a shelf that has neither
                    // is still added.
                    val tracks = buildList { val ta = o.optJSONArray("tracks") ?: JSONArray()
                        for (j in 0 until ta.length()) ta.optJSONObject(j)?.let { add(it.toTrack()) } }
                    val cards = buildList { val ca = o.optJSONArray("cards") ?: JSONArray()
                        for (j in 0 until ca.length()) ca.optJSONObject(j)?.let { add(YtAccount.HomeCard(
                            it.optString("browseId"), it.optString("title"),
                            it.optString("subtitle").takeIf { s -> s.isNotBlank() && !it.isNull("subtitle") },
                            it.optString("thumbUrl").takeIf { s -> s.isNotBlank() && !it.isNull("thumbUrl") })) } }
                    add(YtAccount.HomeShelf(o.optString("title"), tracks, cards))
                }
            }.takeIf { l -> l.isNotEmpty() }
        }.getOrNull()
    }

    fun putMoodSections(context: Context, key: String, sections: List<YtAccount.MoodSection>) {
        val arr = JSONArray()
        sections.forEach { sec ->
            val items = JSONArray()
            sec.items.forEach { g ->
                items.put(JSONObject().put("title", g.title).put("browseId", g.browseId)
                    .put("params", g.params ?: JSONObject.NULL).put("colorArgb", g.colorArgb ?: JSONObject.NULL))
            }
            arr.put(JSONObject().put("title", sec.title).put("items", items))
        }
        put(context, key, arr.toString())
    }

    fun getMoodSections(context: Context, key: String): List<YtAccount.MoodSection>? = get(context, key)?.let {
        runCatching {
            val a = JSONArray(it)
            buildList {
                for (i in 0 until a.length()) {
                    val o = a.optJSONObject(i) ?: continue
                    val items = buildList {
                        val ia = o.optJSONArray("items") ?: JSONArray()
                        for (j in 0 until ia.length()) ia.optJSONObject(j)?.let { g ->
                            add(YtAccount.MoodGenre(g.optString("title"), g.optString("browseId"),
                                g.optString("params").takeIf { s -> s.isNotBlank() && !g.isNull("params") },
                                if (g.isNull("colorArgb")) null else g.optLong("colorArgb")))
                        }
                    }
                    // Sections whose items are all missing or invalid are dropped. If every
                    // section is dropped, the result is null.
                    if (items.isNotEmpty()) add(YtAccount.MoodSection(o.optString("title"), items))
                }
            }.takeIf { l -> l.isNotEmpty() }
        }.getOrNull()
    }

    // Artists reuse the AlbumRef format: the name goes into title and artist is left null. A key
    // written by either method can therefore be read by the other.
    @Throws(JSONException::class)
    fun putArtists(context: Context, key: String, refs: List<ArtistRef>) =
        putRefs(context, key, refs.map { AlbumRef(it.url, it.name, null, it.thumbUrl, it.detail) })
    // Maps each AlbumRef back to an ArtistRef, taking the name from title and dropping artist.
    fun getArtists(context: Context, key: String): List<ArtistRef>? =
        getRefs(context, key)?.map { ArtistRef(it.url, it.title, it.thumbUrl, it.detail) }
}
