/*
 * Fetches the first page of a song search and returns its tracks with a session whose continuation
 * lets searchMore fetch later pages.
 */
package com.lorleto.forte.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ForteEngine.searchSongs(query: String): Pair<List<Track>, ForteEngine.SearchSession> =
    withContext(Dispatchers.IO) {
        val data = searchCall(query, "EgWKAQIIAWoKEAkQChAFEAMQBA==", null)
        // A null continuation here makes searchMore return an empty list.
        val session = ForteEngine.SearchSession(query, searchContinuation(data))
        parseSearchTracks(data) to session
    }
