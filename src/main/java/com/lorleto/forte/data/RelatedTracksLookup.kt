package com.lorleto.forte.data

import org.json.JSONObject

private class RelatedTracksLookup(
    private val videoId: String,
) {
    /**
     * Any failure here yields an empty list instead of throwing.
     */
    suspend operator fun invoke(): List<Track> = runCatching {
        val region = RegionState.current
        val client = ForteEngine.clientJson("WEB_REMIX", "1.20241016.01.00", region.hl, region.gl)
        // Visitor data is fetched only when absent; if it stays null, the request is sent without
        // it.
        if (ForteEngine.visitorData == null) ForteEngine.refreshVisitorData()
        ForteEngine.visitorData?.let { client.put("visitorData", it) }
        val body = JSONObject()
            .put("context", JSONObject().put("client", client))
            .put("videoId", videoId)
        val url = "https://music.youtube.com/youtubei/v1/next?key=YOUR_API_KEY&prettyPrint=false"
        val root = ForteEngine.postJson(
            url,
            body,
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36",
        )
        ForteEngine.captureVisitorData(root)
        // A response with no playlistPanelRenderer gives no related tracks.
        val panel = ForteEngine.findObject(root, "playlistPanelRenderer") ?: return@runCatching emptyList()
        YtAccount.parseRadioPanel(panel).tracks
    }.getOrDefault(emptyList())
}
