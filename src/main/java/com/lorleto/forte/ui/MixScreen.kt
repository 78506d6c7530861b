/*
 * Shows a mix as a list. A song search for query runs once for each query value, and its results
 * fill tracks. The list then shows skeleton rows, an empty message or the song rows, depending on
 * that state.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.searchSongs

/** A mix: the songs found for [query] under [title], with Play and Shuffle. */
@Composable
fun MixScreen(
    title: String,
    query: String,
    actions: TrackActions,
    currentTrackId: String?,
    playing: Boolean,
    onBack: () -> Unit,
) {
    val favoriteIds = ForteApp.instance.library.favoriteIds.collectAsState(emptySet())
    // A null value means still loading. The state is keyed on query, so a new query starts from
    // null again.
    val tracks = remember(query) { mutableStateOf<List<Track>?>(null) }
    LaunchedEffect(query) {
        // Any failure of searchSongs becomes an empty list, so a failed search shows the same
        // message as no results. Only the first part of the returned pair is used.
        tracks.value = runCatching { ForteEngine.searchSongs(query).first }.getOrDefault(emptyList())
    }
    val list = tracks.value
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
        item { BackHeader(title, onBack) }
        // The content row gets the tracks holder, so it reads whichever list is there when it is
        // used.
        item { MixScreenContent(actions, title, tracks)() }
        when {
            // Six skeleton rows stand in for the list until the search finishes.
            list == null -> item { SkeletonRows(6) }
            list.isEmpty() -> item { Empty("No songs for this mix", "Try another mix or check your connection.") }
            else -> items(list.size) { i -> MixScreenItemsDefault4(list, actions, currentTrackId, playing, tracks, title, favoriteIds)(this, i) }
        }
    }
}
