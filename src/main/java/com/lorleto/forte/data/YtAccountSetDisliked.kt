package com.lorleto.forte.data

import org.json.JSONObject

/** Dislike (or remove the dislike from) a track on the signed-in account. */
internal suspend fun YtAccount.setDisliked(videoId: String, disliked: Boolean) {
    // Checked before the body is built, so a signed-out call never sends a request.
    if (!YtAccount.isSignedIn()) throw IllegalStateException("Not signed in")
    val body = YtAccount.contextJson()
        .put("target", JSONObject().put("videoId", videoId))
    YtAccount.postIo(if (disliked) "like/dislike" else "like/removedislike", body)
}
