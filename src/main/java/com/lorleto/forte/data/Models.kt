package com.lorleto.forte.data

import java.util.Locale

/**
 * Helpers for turning artwork URLs into presentation-grade values: these swap the
 * size hint in the URL for one matched to where the image is actually shown, and
 * format durations, view counts and byte sizes for display.
 */

/**
 * Re-points artwork at a large variant: Google user content at 1080px, YouTube
 * thumbnails at `hqdefault`. Returns null if the URL is null/blank.
 */
fun bigArtwork(url: String?): String? {
    val u = url?.takeIf { it.isNotBlank() } ?: return null
    return when {
        u.contains("googleusercontent.com") || u.contains("ggpht.com") ->
            u.substringBefore("=") + "=w1080-h1080-l90-rj"
        // Any `*default.jpg` filename matches, so maxresdefault.jpg is also turned into
        // hqdefault.jpg here.
        u.contains("i.ytimg.com") -> u.replace(Regex("/[^/]*default\\.jpg"), "/hqdefault.jpg")
        else -> u
    }
}

/**
 * Re-points a thumbnail (or any artwork URL) at a variant sized for [size] by
 * rewriting its size hint. Returns null if the URL is null/blank. Idempotent — running
 * it twice is a no-op once the size is already the target.
 *
 * - Apple Music (`mzstatic.com`): a single `WxHbb.jpg` segment — swap it to the target
 *   square size. 200 on ROW, 600 on CARD, 1200 on HERO.
 * - YouTube (`i.ytimg.com`): the `/vi/{id}/` path carries a literal quality filename.
 *   ROW gets `mqdefault`, CARD and HERO get `hqdefault`; a HERO request that already
 *   points at `maxresdefault.jpg` is kept as is.
 */
fun artworkAt(url: String?, size: ArtSize): String? {
    val u = url?.takeIf { it.isNotBlank() } ?: return null
    return when {
        // Google user content: replace the size tag after "=".
        u.contains("googleusercontent.com") || u.contains("ggpht.com") -> {
            val base = u.substringBefore("=") // strip the old size tag
            val px = when (size) {
                ArtSize.ROW -> 240
                ArtSize.CARD -> 540
                ArtSize.HERO -> 1080
            }
            "$base=w$px-h$px-l90-rj"
        }
        // Apple Music: on-the-fly resize of the WxHbb.jpg segment.
        u.contains("mzstatic.com") -> {
            val px = when (size) {
                ArtSize.ROW -> 200
                ArtSize.CARD -> 600
                ArtSize.HERO -> 1200
            }
            // Every WxHbb.jpg segment is rewritten, and a URL without one comes back unchanged.
            u.replace(Regex("\\d+x\\d+bb\\.jpg"), "${px}x${px}bb.jpg")
        }
        // YouTube: rewrite the literal filename in the /vi/{id}/ path.
        u.contains("i.ytimg.com") -> {
            // Only HERO keeps maxres. ROW and CARD rewrite it like any other default.jpg name.
            if (size == ArtSize.HERO && u.contains("maxresdefault.jpg")) u else {
                val q = when (size) {
                    ArtSize.ROW -> "mqdefault.jpg"
                    ArtSize.CARD, ArtSize.HERO -> "hqdefault.jpg"
                }
                u.replace(Regex("/[^/]*default\\.jpg"), "/$q")
            }
        }
        // Other hosts: leave as-is.
        else -> u
    }
}

/** YouTube frame for a video id — the artwork floor for art-less tracks. */
fun frameFloorUrl(videoId: String): String = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg"

/**
 * Ensure a track carries an image: when thumbUrl is null or blank, it falls back
 * to the YouTube frame floor for the track's id.
 */
fun Track.withArtworkFloor(): Track =
    if (thumbUrl.isNullOrBlank()) copy(thumbUrl = frameFloorUrl(id)) else this

/**
 * 3725 gives "1:02:05" and 65 gives "1:05". Zero or negative gives an empty string.
 */
fun formatDuration(totalSec: Long): String {
    if (totalSec <= 0) return ""
    val h = totalSec / 3600
    val m = (totalSec % 3600) / 60
    val s = totalSec % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

/**
 * Steps are decimal: 1_234_567 gives "1.2M", 150_000 gives "150K" and 1_000_000 gives "1M". Zero
 * or negative gives an empty string.
 */
fun formatViews(views: Long): String = when {
    views >= 1_000_000_000 -> "${trimNum(views / 1_000_000_000.0)}B"
    views >= 1_000_000 -> "${trimNum(views / 1_000_000.0)}M"
    views >= 1_000 -> "${trimNum(views / 1_000.0)}K"
    views > 0 -> "$views"
    else -> ""
}

/**
 * At 100 and above the fraction is cut, not rounded, so 999.9 shows as "999".
 */
private fun trimNum(v: Double) =
    if (v >= 100) v.toInt().toString() else "%.1f".format(Locale.ROOT, v).removeSuffix(".0")

/**
 * Units step by 1000, not 1024, so 1_500_000 gives "1.5 MB".
 */
fun formatBytes(bytes: Long): String = when {
    bytes >= 1_000_000_000 -> "%.1f GB".format(bytes / 1_000_000_000.0)
    bytes >= 1_000_000 -> "%.1f MB".format(bytes / 1_000_000.0)
    bytes >= 1_000 -> "%.1f KB".format(bytes / 1_000.0)
    else -> "$bytes B"
}
