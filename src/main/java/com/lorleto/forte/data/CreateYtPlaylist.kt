package com.lorleto.forte.data

/**
 * Create a new private YouTube Music playlist. Returns the new playlist's id;
 * throws if not signed in or if no id comes back.
 */
internal suspend fun YtAccount.createYtPlaylist(title: String): String {
    check(isSignedIn()) { "Not signed in" }
    val body = contextJson()
        .put("title", title)
        .put("privacyStatus", "PRIVATE")
    val resp = postIo("playlist/create", body)
    val raw = resp.optString("playlistId")
    // A missing key also yields "", so absent and blank ids both throw.
    return raw.ifBlank { null } ?: error("YouTube didn't return a playlist id")
}
