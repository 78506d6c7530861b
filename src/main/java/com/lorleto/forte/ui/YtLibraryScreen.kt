package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.accountPlaylists
import com.lorleto.forte.data.history
import com.lorleto.forte.data.likedAlbums
import com.lorleto.forte.data.likedSongs
import com.lorleto.forte.data.subscribedArtistCards
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A list from the signed-in account: `liked` songs, `history`, `playlists`, `subs` (subscribed
 * artists) or liked `albums`. Playlists and albums open through [onBrowse]; `playlist:<id>` shows
 * that playlist's page.
 */
@Composable
fun YtLibraryScreen(
    kind: String, title: String, actions: TrackActions, currentMediaId: String?, isPlaying: Boolean,
    onBrowse: (browseId: String, title: String) -> Unit, onArtistClick: (String) -> Unit, onBack: () -> Unit,
) {
    if (kind.startsWith("playlist:")) return YtPlaylistScreen(kind.removePrefix("playlist:"), actions, currentMediaId, isPlaying, onBack)
    val app = ForteApp.instance
    val version by app.accountVersion.collectAsState()
    val favoriteIds = app.library.favoriteIds.collectAsState(emptySet())
    val tracks = remember(kind) { mutableStateOf<List<Track>>(emptyList()) }
    var cards by remember(kind) { mutableStateOf<List<YtAccount.HomeCard>>(emptyList()) }
    var playlists by remember(kind) { mutableStateOf<List<YtAccount.AccountPlaylist>>(emptyList()) }
    // Null while loading.
    var loaded by remember(kind) { mutableStateOf<Result<Unit>?>(null) }

    LaunchedEffect(kind, version) {
        loaded = runCatching {
            withContext(Dispatchers.IO) {
                when (kind) {
                    "liked" -> tracks.value = YtAccount.likedSongs()
                    "history" -> tracks.value = history()
                    "playlists" -> playlists = YtAccount.accountPlaylists()
                    "subs" -> cards = subscribedArtistCards()
                    "albums" -> cards = likedAlbums()
                    else -> error("No such list: $kind")
                }
            }
        }
    }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
        item { BackHeader(title, onBack) }
        val result = loaded
        when {
            result == null -> item { Box(Modifier.padding(horizontal = 16.dp)) { SkeletonRows(6) } }
            result.isFailure -> item {
                Empty("Couldn't load this list", if (YtAccount.isSignedIn()) "Check your connection and try again." else "Sign in to see your YouTube library.")
            }
            tracks.value.isEmpty() && cards.isEmpty() && playlists.isEmpty() -> item { Empty("Nothing here yet", "It fills as you use YouTube Music.") }
        }
        val songs = tracks.value
        items(songs.size) { i ->
            val row = this
            Box(Modifier.padding(horizontal = 16.dp)) { YtLibraryTrackItem(songs, actions, currentMediaId, isPlaying, tracks, title, favoriteIds)(row, i) }
        }
        val lists = playlists
        items(lists.size) { i -> YtLibraryPlaylistItem(lists, onBrowse)(this, i) }
        val albumsOrArtists = cards
        if (kind == "albums") items(albumsOrArtists.size) { i -> YtLibraryItemContent(albumsOrArtists, onBrowse)(this, i) }
        else items(albumsOrArtists.size, itemContent = ytLibraryCardItemContent(albumsOrArtists) { card -> YtArtistClick(onArtistClick, card)() })
    }
}
