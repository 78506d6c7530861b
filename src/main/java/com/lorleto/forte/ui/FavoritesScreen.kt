package com.lorleto.forte.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track

/** The songs marked as favourites, newest first. */
@Composable
fun FavoritesScreen(actions: TrackActions, currentMediaId: String?, isPlaying: Boolean, onBack: () -> Unit) {
    val favorites by ForteApp.instance.library.favorites.collectAsState(null)
    SimpleTrackList("Favorites", favorites, actions, currentMediaId, isPlaying, onBack,
        "No favorites yet", "Tap the heart on a song to keep it here.")
}

/** The songs played on this phone, newest first (the library keeps the last 500 plays). */
@Composable
fun HistoryScreen(actions: TrackActions, currentId: String?, playing: Boolean, onBack: () -> Unit) {
    val history by ForteApp.instance.library.history.collectAsState(null)
    SimpleTrackList("History", history, actions, currentId, playing, onBack,
        "Nothing played yet", "Songs you play show up here.")
}

/** A page of [tracks] under a back header; a tap plays the list from that song. Null while loading. */
@Composable
private fun SimpleTrackList(
    title: String, tracks: List<Track>?, actions: TrackActions, currentTrackId: String?, isPlaying: Boolean,
    onBack: () -> Unit, emptyTitle: String, emptyMessage: String,
) {
    val favoriteIds = ForteApp.instance.library.favoriteIds.collectAsState(emptySet())
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp + LocalDockClearance.current)) {
        item { BackHeader(title, onBack) }
        if (tracks?.isEmpty() == true) item { Empty(emptyTitle, emptyMessage) }
        val list = tracks.orEmpty()
        items(list.size) { i -> SimpleTrackListItem(list, i, title, list, actions, favoriteIds, currentTrackId, isPlaying) }
    }
}
