package com.lorleto.forte.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Create a new private YouTube Music playlist. Returns the new playlist's id;
 * throws if not signed in or if no id comes back.
 */
internal suspend fun YtAccount.createYtPlaylist(title: String): String {
    check(isSignedIn()) { "Not signed in" }
    val body = contextJson()
        .put("title", title)
        .put("privacyStatus", "PRIVATE")
    val resp = withContext(Dispatchers.IO) { post("playlist/create", body) }
    val raw = resp.optString("playlistId")
    // A missing key also yields "", so absent and blank ids both throw.
    return raw.ifBlank { null } ?: error("YouTube didn't return a playlist id")
}
