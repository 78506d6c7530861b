package com.lorleto.forte.data

import org.json.JSONObject

/** Like (or remove the like from) a track on the signed-in account. */
internal suspend fun YtAccount.setLiked(videoId: String, liked: Boolean) {
    if (!YtAccount.isSignedIn()) throw IllegalStateException("Not signed in")
    val body = YtAccount.contextJson()
        .put("target", JSONObject().put("videoId", videoId))
    // The path alone chooses like or removal, and the body is the same for both.
    YtAccount.postIo(if (liked) "like/like" else "like/removelike", body)
}
