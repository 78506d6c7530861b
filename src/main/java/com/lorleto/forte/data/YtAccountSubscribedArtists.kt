/*
 * Builds the list of subscribed artists from the library artists browse. It hands each object that
 * walkObjects yields to a callback, which keeps only two-row items that have a browse id and a
 * title. It then drops repeated ids.
 */
package com.lorleto.forte.data

/** Every artist the account subscribed to, from the library artists browse. */
internal suspend fun subscribedArtistCards(): List<YtAccount.HomeCard> {
    val root = YtAccount.browse("FEmusic_library_corpus_artists")
    val cards = mutableListOf<YtAccount.HomeCard>()
    // Items without a browseEndpoint, without a non-blank browseId or without a non-blank title
    // are skipped. Subtitle and artwork may stay null on a kept card.
    YtAccount.walkObjects(root) { obj ->
        val item = obj.optJSONObject("musicTwoRowItemRenderer") ?: return@walkObjects
        val endpoint = item.optJSONObject("navigationEndpoint")
            ?.optJSONObject("browseEndpoint") ?: return@walkObjects
        val channelId = endpoint.optString("browseId").takeIf { it.isNotBlank() }
            ?: return@walkObjects
        val name = item.optJSONObject("title")
            ?.let { YtAccount.runsText(it) }?.takeIf { it.isNotBlank() }
            ?: return@walkObjects
        val subtitle = item.optJSONObject("subtitle")
            ?.let { YtAccount.runsText(it) }
        val art = item.optJSONObject("thumbnailRenderer")
            ?.optJSONObject("musicThumbnailRenderer")
            ?.optJSONObject("thumbnail")
            ?.optJSONArray("thumbnails")
            ?.let { YtAccount.bigUrl(it) }
        cards += YtAccount.HomeCard(channelId, name, subtitle, art)
    }
    // distinctBy keeps the first card for each browseId in walk order, so an artist listed twice
    // yields one card.
    return cards.distinctBy { it.browseId }
}
