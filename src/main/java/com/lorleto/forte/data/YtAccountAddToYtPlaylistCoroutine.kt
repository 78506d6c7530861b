package com.lorleto.forte.data

import org.json.JSONArray
import org.json.JSONObject

/** Add one track to a YouTube Music playlist server-side with an edit_playlist
 *  ACTION_ADD_VIDEO request. Throws on HTTP/server error. */
suspend fun YtAccount.addToYtPlaylist(playlistId: String, videoId: String) {
    if (!YtAccount.isSignedIn()) throw IllegalStateException("Not signed in")
    val action = JSONObject().put("action", "ACTION_ADD_VIDEO").put("addedVideoId", videoId)
    // The "VL" prefix is dropped, so "VLPL1" and "PL1" address the same playlist.
    val body = YtAccount.contextJson()
        .put("playlistId", playlistId.removePrefix("VL"))
        .put("actions", JSONArray().put(action))
    YtAccount.postIo("browse/edit_playlist", body)
}
