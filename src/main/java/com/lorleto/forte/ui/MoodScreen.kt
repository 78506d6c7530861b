/*
 * Shows a mood or genre page as a list of shelves. browseShelves is called once for each browseId
 * and params pair. Success fills shelves, and failure sets failed. Each shelf contributes a
 * header, its song rows and, if it has any, a row of playlist cards. While loading, two shimmer
 * shelves are drawn.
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
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.browseShelves

/**
 * A mood or genre page ([browseId] with its [params]): each shelf's songs, a tap playing the shelf
 * from that song, and its playlists, which [onOpenYtPlaylist] opens.
 */
@Composable
fun MoodScreen(
    title: String,
    browseId: String,
    params: String?,
    actions: TrackActions,
    currentId: String?,
    isPlaying: Boolean,
    onOpenYtPlaylist: (String) -> Unit,
    onBack: () -> Unit,
) {
    val favoriteIds = ForteApp.instance.library.favoriteIds.collectAsState(emptySet())
    // Both holders are keyed on browseId and params, so opening a different page resets it to
    // loading and clears any earlier failure.
    val shelves = remember(browseId, params) { mutableStateOf<List<YtAccount.HomeShelf>?>(null) }
    val failed = remember(browseId, params) { mutableStateOf(false) }
    LaunchedEffect(browseId, params) {
        // On failure, shelves stays null and failed is set.
        runCatching { YtAccount.browseShelves(browseId, params) }
            .onSuccess { shelves.value = it }.onFailure { failed.value = true }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
        item { BackHeader(title, onBack) }
        // orEmpty means no shelves are drawn until the load succeeds.
        for (shelf in shelves.value.orEmpty()) {
            item { MoodScreenShelfHeader(shelf)(this) }
            items(shelf.tracks.size) { i -> MoodItemContent(shelf.tracks, actions, currentId, isPlaying, shelf, favoriteIds)(this, i) }
            if (shelf.cards.isNotEmpty()) item { MoodScreenShelfCards(shelf, onOpenYtPlaylist)(this) }
        }
        // A failure takes precedence over loading: the message replaces the shimmer shelves.
        if (failed.value) item { Empty("Couldn't load $title", "Check your connection and try again.") }
        else if (shelves.value == null) items(2) { ShimmerShelf() }
    }
}
