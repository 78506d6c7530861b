package com.lorleto.forte.data

/**
 * The big cover of the first two-row item on a genre's browse page.
 * Null on any miss.
 */
suspend fun YtAccount.moodArtwork(browseId: String, params: String?): String? = runCatching {
    // Any exception in the block returns null.
    val data = YtAccount.contextJson()
        .put("browseId", browseId)
        .also { o -> if (params != null) o.put("params", params) }
    val json = YtAccount.postIo("browse", data)
    var cover: String? = null
    YtAccount.walkObjects(json) { o ->
        if (cover != null) return@walkObjects
        val item = o.optJSONObject("musicTwoRowItemRenderer") ?: return@walkObjects
        cover = item.optJSONObject("thumbnailRenderer")
            ?.optJSONObject("musicThumbnailRenderer")
            ?.optJSONObject("thumbnail")
            ?.optJSONArray("thumbnails")
            ?.let { YtAccount.bigUrl(it) }
    }
    cover
}.getOrNull()
