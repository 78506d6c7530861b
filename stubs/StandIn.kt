// Stand-in for every outside host the app calls, reached through the forte.hosts setting (requests
// arrive as /<original host>/<path>): the YouTube Music API (YtMusic.kt), the googlevideo audio
// streams, the i.ytimg.com / googleusercontent / ggpht / mzstatic images, lrclib.net lyrics,
// itunes.apple.com search, the update manifest and APK on gitlab.com, stats.example launch pings and
// Sentry envelopes. Its data is the small catalogue in stubs/catalogue.json.
package stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.net.ServerSocket
import java.nio.ByteOrder
import java.util.zip.GZIPInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class StandIn(file: File = File("stubs/catalogue.json")) : Dispatcher() {
    val cat = JSONObject(file.readText())
    val yt = YtMusic(cat)
    /** Pings, update checks and crash envelopes received, newest last. */
    val log = mutableListOf<String>()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val host = url.pathSegments.first()
        val path = url.pathSegments.drop(1).joinToString("/")
        return runCatching {
            when {
                path.startsWith("youtubei/v1/") || path == "getAccountSwitcherEndpoint" ->
                    yt.answer(host, path.removePrefix("youtubei/v1/"), request, url)
                host == "s.youtube.com" -> yt.stats(url, request)
                host.endsWith("googlevideo.com") -> audio(url, request.getHeader("Range"))
                host == "i.ytimg.com" || host.endsWith("googleusercontent.com") || host.endsWith("ggpht.com") ||
                    host.endsWith("mzstatic.com") -> image(host, path)
                host == "lrclib.net" && path == "api/search" -> json(lyrics(url))
                host == "itunes.apple.com" && path == "search" -> json(itunes(url))
                host == "gitlab.com" && path.endsWith("stable.json") -> logged("update $path", update(url).toString())
                host == "gitlab.com" && path.endsWith(".apk") -> MockResponse()
                    .setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(apk()))
                host == "stats.example" -> logged("ping ${url.query}", "ok")
                // Every envelope is answered with the same fixed id, while Sentry's envelope
                // endpoint answers with the id of the event that was sent.
                host.contains("sentry") -> logged("sentry ${path}: ${envelope(request).lineSequence().take(3).joinToString(" | ")}",
                    "{\"id\":\"${"0".repeat(32)}\"}")
                else -> MockResponse().setResponseCode(404)
            }
        }.getOrElse { MockResponse().setResponseCode(500).setBody(it.toString()) }
    }

    private fun logged(line: String, body: String): MockResponse {
        log += line; println("[stand-in] $line")
        return MockResponse().setBody(body)
    }

    private fun envelope(r: RecordedRequest): String {
        val bytes = r.body.readByteArray()
        return if (r.getHeader("Content-Encoding") == "gzip") GZIPInputStream(bytes.inputStream()).readBytes().decodeToString()
        else bytes.decodeToString()
    }

    /** A WAV tone per track; formats differ in sample rate (see YtMusic.formats), served with Range. */
    private fun audio(url: HttpUrl, range: String?): MockResponse {
        val track = yt.track(url.queryParameter("id")!!) ?: return MockResponse().setResponseCode(404)
        val rate = YtMusic.rateOf(url.queryParameter("itag")!!.toInt())
        val total = YtMusic.wavLength(track, rate)
        // Only ranges that begin with a start offset are matched. A suffix range such as
        // bytes=-500, which HTTP servers answer with the last 500 bytes, matches nothing here and
        // gets the whole file with status 200.
        val m = range?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        val from = m?.groupValues?.get(1)?.toLong() ?: 0L
        val to = minOf(m?.groupValues?.get(2)?.toLongOrNull() ?: (total - 1), total - 1)
        if (from >= total) return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */$total")
        val freq = 220.0 * Math.pow(2.0, (track.getString("id").hashCode() and 0xff) % 24 / 12.0)
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
            .putInt((total - 8).toInt()).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt((total - 44).toInt()).array()
        val out = ByteArray((to - from + 1).toInt()) { k ->
            val i = from + k
            if (i < 44) header[i.toInt()] else {
                val v = (sin(2 * PI * freq * ((i - 44) / 2) / rate) * 6000).toInt()
                (if ((i - 44) % 2 == 0L) v else v shr 8).toByte()
            }
        }
        val resp = MockResponse().setHeader("Content-Type", "audio/wav").setHeader("Accept-Ranges", "bytes").setBody(Buffer().write(out))
        return if (m == null) resp else resp.setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/$total")
    }

    /** Solid placeholder JPEG sized from the URL, coloured by its id; a missing maxres frame is a 404 like YouTube's. */
    private fun image(host: String, path: String): MockResponse {
        val key = if (host == "i.ytimg.com") path.split("/").getOrElse(1) { path } else path.substringBefore("=")
        val name = path.substringAfterLast("/")
        val (w, h) = Regex("(\\d+)x(\\d+)bb").find(name)?.destructured?.let { (a, b) -> a.toInt() to b.toInt() }
            ?: Regex("w(\\d+)-h(\\d+)").find(name)?.destructured?.let { (a, b) -> a.toInt() to b.toInt() }
            ?: Regex("=s(\\d+)").find(name)?.groupValues?.get(1)?.toInt()?.let { it to it }
            ?: mapOf("default.jpg" to (120 to 90), "mqdefault.jpg" to (320 to 180), "hqdefault.jpg" to (480 to 360),
                "sddefault.jpg" to (640 to 480), "maxresdefault.jpg" to (1280 to 720))[name] ?: (544 to 544)
        val missing = name == "maxresdefault.jpg" && yt.track(key)?.optBoolean("video") != true
        val img = BufferedImage(if (missing) 120 else minOf(w, 1280), if (missing) 90 else minOf(h, 1280), BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = if (missing) Color.GRAY else Color.getHSBColor((key.hashCode() and 0xffff) / 65535f, 0.55f, 0.8f)
        g.fillRect(0, 0, img.width, img.height); g.dispose()
        val bytes = ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
        return MockResponse().setResponseCode(if (missing) 404 else 200).setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(bytes))
    }

    /** LRCLIB search: tracks whose title (and artist, when given) match; synced lines spread over the track. */
    private fun lyrics(url: HttpUrl): JSONArray {
        val title = norm(url.queryParameter("track_name") ?: url.queryParameter("q").orEmpty())
        val artist = norm(url.queryParameter("artist_name").orEmpty())
        return JSONArray(yt.tracks.filter { t ->
            val tt = norm(t.getString("title"))
            t.has("lyrics") && title.isNotEmpty() && (tt.contains(title) || title.contains(tt)) &&
                (artist.isEmpty() || norm(yt.artistOf(t).getString("name")).let { it.contains(artist) || artist.contains(it) })
        }.map { t ->
            val lines = t.getJSONArray("lyrics").let { a -> List(a.length()) { a.getString(it) } }
            val dur = t.getInt("duration")
            val synced = lines.mapIndexed { i, s ->
                val ms = 8000L + i * (dur - 16) * 1000L / lines.size
                "[%02d:%02d.%02d] %s".format(ms / 60000, ms / 1000 % 60, ms % 1000 / 10, s)
            }.joinToString("\n")
            JSONObject().put("id", t.getString("id").hashCode() and 0xffffff).put("trackName", t.getString("title"))
                .put("artistName", yt.artistOf(t).getString("name")).put("albumName", yt.albumOf(t).getString("title"))
                .put("duration", dur).put("instrumental", false).put("plainLyrics", lines.joinToString("\n"))
                .put("syncedLyrics", if (t.optBoolean("synced")) synced else JSONObject.NULL)
        })
    }

    /** iTunes search: catalogue songs matching the term, with album artwork on mzstatic. */
    private fun itunes(url: HttpUrl): JSONObject {
        // iTunes search caps limit at 200, but here any number is taken as given.
        val limit = url.queryParameter("limit")?.toIntOrNull() ?: 50
        val found = yt.match(url.queryParameter("term").orEmpty(), yt.tracks) {
            "${it.getString("title")} ${yt.artistOf(it).getString("name")}"
        }.take(limit).map { t ->
            JSONObject().put("wrapperType", "track").put("kind", "song").put("trackName", t.getString("title"))
                .put("artistName", yt.artistOf(t).getString("name")).put("collectionName", yt.albumOf(t).getString("title"))
                .put("trackTimeMillis", t.getInt("duration") * 1000L)
                .put("artworkUrl100", "https://is1-ssl.mzstatic.com/image/thumb/Music/${t.getString("album")}/100x100bb.jpg")
        }
        return JSONObject().put("resultCount", found.size).put("results", JSONArray(found))
    }

    private fun update(url: HttpUrl): JSONObject {
        val u = cat.getJSONObject("update")
        val project = url.pathSegments.drop(1).takeWhile { it != "-" }.joinToString("/")
        return JSONObject(u.toString())
            .put("apkUrl", "https://gitlab.com/$project/-/releases/${u.getString("version")}/downloads/forte.apk")
    }

    private fun apk(): ByteArray = ByteArrayOutputStream().also { b ->
        ZipOutputStream(b).use { it.putNextEntry(ZipEntry("forte.txt")); it.write(cat.getJSONObject("update").toString().toByteArray()) }
    }.toByteArray()

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    companion object {
        fun norm(s: String) = s.lowercase().replace(Regex("[^a-z0-9 ]"), " ").replace(Regex("\\s+"), " ").trim()

        /**
         * Starts a fresh stand-in and points the app's forte.hosts setting at it: on [port], else on the port the
         * setting already names (the app reads it once per run), else on a free one.
         */
        fun start(port: Int = 0): MockWebServer {
            System.setProperty("java.awt.headless", "true")
            // Always a named port: MockWebServer only lets a later server reuse the address then.
            val named = port.takeIf { it != 0 } ?: System.getProperty("forte.hosts")?.toHttpUrlOrNull()?.port
                ?: ServerSocket(0).use { it.localPort }
            val server = MockWebServer().apply { dispatcher = StandIn(); start(named) }
            System.setProperty("forte.hosts", server.url("/").toString().trimEnd('/'))
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8089)
            println("Forte stand-in serving at ${System.getProperty("forte.hosts")}")
            while (true) Thread.sleep(60_000)
        }
    }
}
