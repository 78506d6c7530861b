/*
 * Builds the Library tab from the app's library flows. Favourites, history, downloads, follows,
 * playlists and favourite ids are collected as state, and the songs and artists to show are worked
 * out from them on each recomposition. LibraryScreen owns the UI state: the chosen kind, the
 * Downloaded filter and the create and import dialogs. It passes that state and the derived lists
 * to LibraryListContentLambda, which takes the same values as libraryListContent, the function
 * that adds the chips and the sections for the chosen kind to the LazyColumn. The dialogs are
 * drawn outside the list, and their work runs in the screen's coroutine scope.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.db.DownloadEntity
import com.lorleto.forte.data.db.FollowEntity
import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.data.formatBytes
import kotlinx.coroutines.launch

/** The Library tab's kind chips. */
private val LIBRARY_KINDS = listOf("All", "Songs", "Artists", "Playlists", "Albums")

/**
 * The Library tab: playlists and artists, the kind chips and the Downloaded filter, favourites,
 * history and downloads, the "Your YouTube" cards, the songs gathered from favourites, history and
 * downloads, followed artists, playlists (create, import a YouTube playlist by link) and liked albums.
 */
@Composable
fun LibraryScreen(
    actions: TrackActions, currentId: String?, playing: Boolean,
    onDownloadsClick: () -> Unit, onArtistClick: (String) -> Unit, onFavoritesClick: () -> Unit,
    onPlaylistsClick: () -> Unit, onHistoryClick: () -> Unit, onArtistsClick: () -> Unit,
    onUserPlaylistClick: (Long) -> Unit, onYtlibClick: (kind: String, title: String) -> Unit,
    onLoginClick: () -> Unit, onStatsClick: () -> Unit,
) {
    val app = ForteApp.instance
    val scope = rememberCoroutineScope()
    val version by app.accountVersion.collectAsState()
    // isSignedIn is read again only when accountVersion changes. A sign-out that increments it, as
    // LoginScreen's Sign out button does, refreshes signedIn here. Any other change in sign-in is
    // not seen until the next increment or a fresh composition.
    val signedIn = remember(version) { YtAccount.isSignedIn() }
    // These three are kept as State objects rather than read through by, because
    // libraryListContent takes the State holders and reads their values itself. Each shows an
    // empty list until its flow emits.
    val favorites = app.library.favorites.collectAsState(emptyList())
    val history = app.library.history.collectAsState(emptyList())
    val downloads = app.library.downloads.collectAsState(emptyList())
    val follows by app.library.follows.collectAsState(emptyList())
    val playlists by app.library.playlists.collectAsState(emptyList())
    val favoriteIds = app.library.favoriteIds.collectAsState(emptySet())
    // Holds one of the LIBRARY_KINDS strings and starts on "All". Because this is remember and not
    // rememberSaveable, the kind and the filter are lost when the activity is recreated.
    val libraryKind = remember { mutableStateOf("All") }
    val downloadedOnly = remember { mutableStateOf(false) }
    val showCreate = remember { mutableStateOf(false) }
    val showImport = remember { mutableStateOf(false) }
    // Passed to the import dialog each time it shows, and set to the last link submitted.
    val importUrl = remember { mutableStateOf("") }
    // Set while an import runs, so a second submit is ignored until importPlaylistFromUrl, which
    // receives this holder, is done with it.
    val importing = remember { mutableStateOf(false) }

    // Downloads are turned into Tracks once here. Both the song list and the artist filter use
    // these Tracks.
    val downloadTracks = downloads.value.map { it.toTrack() }
    // With the filter on, only downloads show. With it off, the three lists are joined and
    // distinctBy keeps the first copy of each id, so favourites come before history and history
    // before downloads. For example, a song that is both a favourite and a download appears once,
    // at its favourites position.
    val visibleSongs = if (downloadedOnly.value) downloadTracks
        else (favorites.value + history.value + downloadTracks).distinctBy { it.id }
    // With the filter on, a followed artist stays if any download has the artist's channel URL as
    // its artistUrl, or the artist's name as its artist. A name match alone is enough.
    val visibleArtists = if (!downloadedOnly.value) follows
        else follows.filter { f -> downloadTracks.any { it.artistUrl == f.channelUrl || it.artist == f.name } }

    // The bottom padding is 16dp plus LocalDockClearance.current, so the last rows can scroll past
    // that space.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
        item {
            Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 8.dp)) {
                Text("Library", style = ForteType.pageTitle, modifier = Modifier.weight(1f))
                IconButton(onClick = onStatsClick) { Icon(Icons.Filled.QueryStats, contentDescription = "Stats") }
            }
            Row(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // These counts come from the delegated follows and playlists values, so the header
                // updates as those flows emit.
                LibraryCard("Playlists", "${playlists.size} on this phone", Icons.AutoMirrored.Filled.List, Modifier.weight(1f), onPlaylistsClick)
                LibraryCard("Artists", "${follows.size} followed", Icons.Filled.Person, Modifier.weight(1f), onArtistsClick)
            }
        }
        // The returned function is called at once with this LazyListScope. Its items therefore
        // follow the header item in the same list.
        LibraryListContentLambda(
            visibleSongs, downloadTracks, visibleArtists, playlists, onFavoritesClick, favorites, onHistoryClick,
            onDownloadsClick, history, downloads, libraryKind, downloadedOnly, actions, currentId, playing, favoriteIds,
            onArtistClick, onYtlibClick, signedIn, onLoginClick, app, showCreate, showImport, onUserPlaylistClick,
        )(this)
    }

    if (showCreate.value) {
        // The dialog is closed before the launch, so the playlist is created after the dialog has
        // gone.
        CreatePlaylistDialog("New playlist", { showCreate.value = false }) { name ->
            showCreate.value = false
            scope.launch { createNamedPlaylist(app, name) }
        }
    }
    if (showImport.value) {
        // The dialog starts from the last submitted link, so a failed import can be retried
        // without typing the link again.
        CreatePlaylistDialog("Import a YouTube playlist", { showImport.value = false }, importUrl.value, "Import", "Playlist link") { url ->
            if (!importing.value) {
                importUrl.value = url
                importing.value = true
                // The holders themselves are passed, so the import can read the URL and change the
                // dialog and busy flags after this composition has passed.
                scope.launch { importPlaylistFromUrl(importUrl, app, showImport, importing) }
            }
        }
    }
}

/** The Library list below its header, for the chosen kind and the Downloaded filter. */
fun libraryListContent(
    visibleSongs: List<Track>, downloadTracks: List<Track>, visibleArtists: List<FollowEntity>, playlists: List<PlaylistEntity>,
    onFavoritesClick: () -> Unit, favorites: State<List<Track>>, onHistoryClick: () -> Unit, onDownloadsClick: () -> Unit,
    history: State<List<Track>>, downloads: State<List<DownloadEntity>>,
    libraryKind: MutableState<String>, downloadedOnly: MutableState<Boolean>,
    actions: TrackActions, currentId: String?, playing: Boolean, favoriteIds: State<Set<String>>,
    onArtistClick: (String) -> Unit, onYtlibClick: (String, String) -> Unit, signedIn: Boolean, onLoginClick: () -> Unit,
    app: ForteApp, showCreate: MutableState<Boolean>, showImport: MutableState<Boolean>, onUserPlaylistClick: (Long) -> Unit,
    list: LazyListScope,
) {
    // The kind is read once, so every section below is decided from the same value.
    val kind = libraryKind.value
    list.item {
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip gets the whole kind list, its index and the shared holder, so it can both
            // show and change the selection. The Downloaded filter chip sits after the kind chips
            // in the same row.
            items(LIBRARY_KINDS.size) { i -> LibraryKindItem(LIBRARY_KINDS, i, libraryKind) }
            item { DownloadedFilterItem(downloadedOnly) }
        }
    }
    if (kind == "All") {
        list.item {
            Row(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                LibraryCard("Favorites", "${favorites.value.size} songs", Icons.Filled.Favorite, Modifier.weight(1f), onFavoritesClick)
                LibraryCard("History", "${history.value.size} songs", Icons.Filled.History, Modifier.weight(1f), onHistoryClick)
                // The subtitle shows the number of downloads and, after the dot, the sum of their
                // sizeBytes as formatted by formatBytes.
                LibraryCard("Downloads", "${downloads.value.size} · ${formatBytes(downloads.value.sumOf { it.sizeBytes })}",
                    Icons.Filled.Download, Modifier.weight(1f), onDownloadsClick)
            }
        }
        // The "Your YouTube" section appears only under All. The other kinds show their own
        // YouTube entries inside their sections.
        list.item { YtLibrarySection(app, onLoginClick, libraryKind, downloadedOnly, onYtlibClick)(this) }
    }
    if (kind == "All" || kind == "Songs") {
        list.item { with(SongsSectionHeader(visibleSongs)) { Content() } }
        if (visibleSongs.isEmpty()) list.item { with(EmptySongsMessage(downloadedOnly)) { Content() } }
        // The All tab shows the first few; a tap still plays the whole list.
        val shown = if (kind == "All") visibleSongs.take(8) else visibleSongs
        // Under the filter, visibleSongs is downloadTracks, so both branches play from the same
        // full list. The branches differ only in how a row is drawn. For example, with 20 songs,
        // All shows 8 rows and Songs shows 20.
        if (downloadedOnly.value) list.items(shown.size) { i -> DownloadTrackItem(shown, actions, currentId, playing, downloadTracks, favoriteIds)(this, i) }
        else list.items(shown.size) { i -> VisibleSongItem(shown, actions, currentId, playing, visibleSongs, favoriteIds)(this, i) }
    }
    if (kind == "All" || kind == "Artists") {
        list.item { SectionHeader("Artists", Modifier.padding(start = 20.dp, end = 8.dp, top = 16.dp)) }
        // The subscriptions card appears only on the Artists kind, and only when signed in.
        if (kind == "Artists" && signedIn) list.item { with(SubscriptionsCardItem(onYtlibClick)) { Content() } }
        if (visibleArtists.isEmpty()) list.item { with(EmptyArtistsMessage(downloadedOnly)) { Content() } }
        // A tap on a followed artist goes through OpenArtistAction to onArtistClick.
        list.items(visibleArtists.size) { i -> LibraryItemsDefault12(visibleArtists) { f -> OpenArtistAction(onArtistClick, f)() }(this, i) }
    }
    if (kind == "All" || kind == "Playlists") {
        list.item {
            SectionHeader("Playlists", Modifier.padding(start = 20.dp, end = 8.dp, top = 16.dp))
            // The YouTube playlists entry is shown only on the Playlists kind, not under All.
            if (kind == "Playlists") with(LibraryPlaylistsItem(signedIn, onYtlibClick)) { Content() }
            Row(Modifier.padding(horizontal = 12.dp)) {
                // These buttons only set flags. LibraryScreen reads the flags and draws the
                // dialogs.
                TextButton(onClick = { showCreate.value = true }) { Text("New playlist") }
                TextButton(onClick = { showImport.value = true }) { Text("Import from YouTube") }
            }
        }
        // A tap on a playlist opens it by its id.
        list.items(playlists.size) { i -> LibraryItemsDefault16(playlists) { p -> onUserPlaylistClick(p.id) }(this, i) }
    }
    // Albums has no local list: its only item is the liked-albums entry, which takes the sign-in
    // state and onLoginClick.
    if (kind == "Albums") list.item { with(LibraryAlbumsItem(signedIn, onYtlibClick, onLoginClick)) { Content() } }
}
