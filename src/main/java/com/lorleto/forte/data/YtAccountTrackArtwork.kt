package com.lorleto.forte.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Best available artwork for one video: the player's own thumbnail
 * list, then the maxres frame — falling back to the frame floor URL
 * when no maxres exists for that upload.
 */
internal suspend fun YtAccount.trackArtwork(videoId: String): String? {
    // Any failure of the player request counts as no thumbnail, so the frame fallbacks still run.
    val fromPlayer = runCatching {
        val body = YtAccount.contextJson().put("videoId", videoId).put("contentCheckOk", true)
        val details = YtAccount.postIo("player", body).optJSONObject("videoDetails")
        details?.optJSONObject("thumbnail")?.optJSONArray("thumbnails")
            ?.let { YtAccount.bigUrl(it) }
    }.getOrNull()
    if (fromPlayer != null) return fromPlayer
    val maxres = "https://i.ytimg.com/vi/$videoId/maxresdefault.jpg"
    // A HEAD request tells whether the maxres frame exists.
    val exists = withContext(Dispatchers.IO) { runCatching {
        YtAccount.http.newCall(Request.Builder().url(maxres).head().build())
            .execute().use { it.isSuccessful }
    }.getOrDefault(false) }
    // A HEAD request that throws counts as missing and also falls back to the frame floor URL.
    return if (exists) maxres else frameFloorUrl(videoId)
}
