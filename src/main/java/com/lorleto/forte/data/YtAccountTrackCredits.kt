/*
 * Gets a track's credits by posting the video id to the web "next" endpoint with the hl and gl
 * from RegionState. It looks for the first confirm dialog titled "Song credits" in the reply and
 * splits that dialog's messages into label/value pairs. Everything runs inside runCatching, so an
 * HTTP error, unparsable JSON or a thrown exception ends as an empty list.
 */
package com.lorleto.forte.data

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * A track's credits from the "Song credits" dialog, as label/value
 * pairs. Empty when there is no such dialog or the request fails.
 */
internal suspend fun trackCreditsList(videoId: String): List<YtAccount.SongCredit> {
    return runCatching {
        val client = JSONObject()
            .put("clientName", "WEB")
            .put("clientVersion", "2.20240101.01.00")
            .put("hl", RegionState.current.hl)
            .put("gl", RegionState.current.gl)
        val body = JSONObject()
            .put("context", JSONObject().put("client", client))
            .put("videoId", videoId)
        val request = Request.Builder()
            .url("https://www.youtube.com/youtubei/v1/next?key=YOUR_API_KEY&prettyPrint=false")
            .header("User-Agent", YtAccount.BROWSER_UA)
            .header("Origin", "https://www.youtube.com")
            .header("Referer", "https://www.youtube.com/")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // A non-successful status throws. A missing body becomes empty text, which JSONObject
        // cannot parse, so it also ends in the empty-list default.
        val root = YtAccount.http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("Credits request failed (${response.code})")
            JSONObject(response.body?.string().orEmpty())
        }
        var dialog: JSONObject? = null
        YtAccount.walkObjects(root) { obj ->
            if (dialog != null) return@walkObjects
            val d = obj.optJSONObject("confirmDialogRenderer") ?: return@walkObjects
            // A missing title gives null, which compares unequal, so dialogs without a title are
            // skipped.
            if (d.optJSONObject("title")?.let { YtAccount.runsText(it) }
                    .equals("Song credits", ignoreCase = true)) dialog = d
        }
        val lines = dialog?.optJSONArray("dialogMessages") ?: return@runCatching emptyList<YtAccount.SongCredit>()
        val credits = mutableListOf<YtAccount.SongCredit>()
        for (i in 0 until lines.length()) {
            val text = lines.optJSONObject(i)?.let { YtAccount.runsText(it) } ?: continue
            // Each message holds "Label: Value" entries separated by blank lines.
            for (part in text.split("\n\n")) {
                // Only the first colon splits a part, so "Producer: A: B" gives label "Producer"
                // and value "A: B". A part with no colon, or one that starts with a colon, has no
                // label and is dropped.
                val colon = part.indexOf(":")
                if (colon <= 0) continue
                val role = part.substring(0, colon).trim()
                val who = part.substring(colon + 1).trim()
                if (role.isNotBlank() && who.isNotBlank()) credits += YtAccount.SongCredit(role, who)
            }
        }
        // Identical label/value pairs that appear in more than one message collapse to the first
        // one.
        credits.distinctBy { it.label to it.value }
    }.getOrDefault(emptyList())
}
