package com.lorleto.forte.data

// Resolve an artist/channel page's header metadata
// (name, image, subscribers, description).
internal suspend fun YtAccount.channelPage(input: String): YtAccount.ChannelPage {
    // Accepts a URL or a bare id: "channel/UCabc/videos?x=1" gives "UCabc". If the extracted part
    // doesn't start with "UC", the whole trimmed input is used as the id.
    val channelId = input.trim()
        .substringAfter("channel/").substringBefore("?").substringBefore("/")
        .let { if (it.startsWith("UC")) it else input.trim() }
    val root = browse(channelId)

    // Header info lives in different renderers across page variants.
    var name: String? = null
    var image: String? = null
    // -1 means the subscriber count is unknown.
    var subscribers = -1L
    var description: String? = null

    val headerKeys = listOf(
        "musicImmersiveHeaderRenderer",
        "musicDetailHeaderRenderer",
        "musicResponsiveHeaderRenderer",
    )
    // Headers are checked in this order. The first one that supplies a field wins, and later
    // headers only fill fields that are still unset.
    for (key in headerKeys) {
        val header = findObject(root, key) ?: continue
        if (name == null) name = header.optJSONObject("title")?.let { runsText(it) }
        if (image == null) {
            image = header.optJSONObject("thumbnail")
                ?.optJSONObject("musicThumbnailRenderer")
                ?.optJSONObject("thumbnail")
                ?.optJSONArray("thumbnails")
                ?.let { bigUrl(it) }
        }
        if (subscribers < 0) {
            // Button text takes precedence over subscriberCountText.
            val subText = header.optJSONObject("subscriptionButtonText")?.let { runsText(it) }
                ?: header.optJSONObject("subscriberCountText")?.let { runsText(it) }
            subscribers = subText?.let { parseCount(it) } ?: -1L
        }
        if (description == null) {
            description = header.optJSONObject("description")?.let { runsText(it) }
        }
    }
    // Some pages keep the description in a musicDescriptionShelfRenderer.
    if (description == null) {
        val shelf = findObject(root, "musicDescriptionShelfRenderer")
        description = shelf?.optJSONObject("description")?.let { runsText(it) }
    }
    if (name == null) {
        // No header title: fall back to the first shelf's title so the page still shows a name.
        name = parseShelves(root).firstOrNull()?.title ?: "Artist"
    }

    return YtAccount.ChannelPage(
        name = name,
        avatarUrl = image,
        bannerUrl = image,   // banner reuses the avatar image
        subscribers = subscribers,
        description = description,
        channelId = channelId,
    )
}
