package com.lorleto.forte.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the next page of song results for a [ForteEngine.SearchSession] from [searchSongs]. Returns the newly
 * parsed tracks and updates [ForteEngine.SearchSession.continuation] in place; returns an empty list when the
 * session has no continuation left. */
internal suspend fun ForteEngine.searchMore(session: ForteEngine.SearchSession): Pair<List<Track>, ForteEngine.SearchSession> =
    withContext(Dispatchers.IO) {
        // With no continuation left, nothing is fetched and the same session comes back unchanged.
        val token = session.continuation ?: return@withContext emptyList<Track>() to session
        val data = searchCall(session.query, "EgWKAQIIAWoKEAkQChAFEAMQBA==", token)
        // Replaced on every page; a null token makes the next call return empty.
        session.continuation = searchContinuation(data)
        parseSearchTracks(data) to session
    }
