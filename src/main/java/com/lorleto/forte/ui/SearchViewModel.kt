/*
 * Holds the search screen's state and runs one search at a time against ForteEngine for the
 * current filter. A search first shows any cached results for that filter, then a network request
 * replaces them and refreshes the cache. A newer search cancels the one still running. Song
 * results also keep a search session, and loadMore uses it to fetch further pages.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.AlbumRef
import com.lorleto.forte.data.ArtistRef
import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.LastGood
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.searchMore
import com.lorleto.forte.data.searchPlaylists
import com.lorleto.forte.data.searchSongs
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Search over ForteEngine for songs, albums, playlists and artists. Songs are
 * paginated through a search session; results are cached under
 * `search:<FILTER>:<lowercased query>` keys.
 */
class SearchViewModel : ViewModel() {
    /**
     * This class never reads query; searches use submittedQuery, which holds the trimmed text of
     * the last accepted submit.
     */
    var query by mutableStateOf("")
    var submittedQuery by mutableStateOf("")
    var filter by mutableStateOf(SearchFilter.SONGS)
    var loading by mutableStateOf(false)
    var failed by mutableStateOf(false)

    var songs by mutableStateOf<List<Track>>(emptyList())
    var canLoadMore by mutableStateOf(false)
    var albums by mutableStateOf<List<AlbumRef>>(emptyList())
    var playlists by mutableStateOf<List<AlbumRef>>(emptyList())
    var artists by mutableStateOf<List<ArtistRef>>(emptyList())

    /**
     * Comes from the latest song search or page and is null until the first song search, so
     * loadMore does nothing before one.
     */
    private var searchSession: ForteEngine.SearchSession? = null
    private var searchJob: Job? = null

    fun submit(q: String) {
        val text = q.trim()
        // Blank or whitespace-only input is ignored, so the previous results and submittedQuery
        // stay as they were.
        if (text.isEmpty()) return
        submittedQuery = text
        ForteApp.instance.settings.addRecent(text)
        runSearch()
    }

    fun chooseFilter(f: SearchFilter) {
        filter = f
        // Before any submit, switching the filter only changes the tab and starts no search.
        if (submittedQuery.isNotBlank()) runSearch()
    }

    private fun runSearch() {
        val q = submittedQuery
        loading = true
        failed = false
        val ctx = ForteApp.instance
        val fl = filter
        // Only the cache key uses the lowercased term, so "Abba" and "ABBA" share cached results,
        // while the engine receives q with its case unchanged.
        val term = q.lowercase()
        // Warm from last results immediately; online refresh feeds the same keys.
        val cacheKey = "search:${fl.name}:$term"
        // The cache only sets the list for this filter. On a cache miss, the list from an earlier
        // search stays visible until the network result arrives.
        when (fl) {
            SearchFilter.SONGS ->
                LastGood.getTracks(ctx, cacheKey)?.let { songs = it }
            SearchFilter.ALBUMS ->
                LastGood.getRefs(ctx, cacheKey)?.let { albums = it }
            SearchFilter.PLAYLISTS ->
                LastGood.getRefs(ctx, cacheKey)?.let { playlists = it }
            SearchFilter.ARTISTS ->
                LastGood.getArtists(ctx, cacheKey)?.let { artists = it }
        }
        // A newer query or filter replaces the search still under way.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val ok = runCatching {
                when (filter) {
                    SearchFilter.SONGS -> {
                        val (results, session) = ForteEngine.searchSongs(q)
                        searchSession = session
                        songs = results
                        // A null continuation marks the last page, so loadMore returns early from
                        // then on.
                        canLoadMore = session.continuation != null
                        LastGood.putTracks(ctx, cacheKey, results)
                    }
                    SearchFilter.ALBUMS -> {
                        albums = ForteEngine.searchAlbums(q)
                        LastGood.putRefs(ctx, cacheKey, albums)
                    }
                    SearchFilter.PLAYLISTS -> {
                        playlists = ForteEngine.searchPlaylists(q)
                        LastGood.putRefs(ctx, cacheKey, playlists)
                    }
                    SearchFilter.ARTISTS -> {
                        artists = ForteEngine.searchArtists(q)
                        LastGood.putArtists(ctx, cacheKey, artists)
                    }
                }
            }.isSuccess
            // A cancelled search ends here and leaves the lists, the cache and the flags to the
            // newer one.
            ensureActive()
            // Failure is reported only when nothing at all is listed. For example, if an artist
            // search throws while songs still hold results from an earlier search, failed stays
            // false.
            failed = !ok && songs.isEmpty() && albums.isEmpty() && playlists.isEmpty() && artists.isEmpty()
            loading = false
        }
    }

    /** Append the next page of song results, skipping tracks already listed. */
    fun loadMore() {
        val session = searchSession ?: return
        // The loading check means no page is fetched while a search or another page load is
        // running, so one session never serves two requests at once.
        if (session.continuation == null || loading) return
        loading = true
        viewModelScope.launch {
            runCatching {
                val (more, next) = ForteEngine.searchMore(session)
                searchSession = next
                val seen = HashSet<Any?>()
                val appended = ArrayList<Track>()
                // Keeps the first track for each id and preserves order. For example, ids [a, b]
                // plus [b, c] give [a, b, c].
                for (t in (songs + more)) if (seen.add(t.id)) appended.add(t)
                songs = appended
                canLoadMore = next.continuation != null
            }
            // On failure, loading is still cleared, while the session, songs and canLoadMore stay
            // unchanged, so another call retries the same page.
            loading = false
        }
    }
}
