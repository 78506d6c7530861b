/*
 * Runs a filtered search on the IO dispatcher and maps each two-row result to an AlbumRef.
 */
package com.lorleto.forte.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ForteEngine.searchPlaylists(query: String): List<AlbumRef> = withContext(Dispatchers.IO) {
    // The third argument is the subtitle text before the first " • " or " · ", trimmed.
    parseTwoRow(searchCall(query, "EgWKAQIoAWoKEAkQChAFEAMQBA==", null)).map { row ->
        AlbumRef(row.browseId, row.title, row.subtitle?.split(" • ", " · ")?.firstOrNull()?.trim(), row.thumbUrl, row.subtitle)
    }
}
