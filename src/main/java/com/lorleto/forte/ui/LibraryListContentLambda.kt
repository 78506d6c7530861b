/*
 * Packages the library screen's state and callbacks into an object that a lazy list can call as
 * its content builder. When the list invokes it with a LazyListScope, each stored value is passed
 * unchanged to libraryListContent, with the scope appended, and that call's result is returned.
 * State and MutableState fields are passed as holders, so libraryListContent reads or writes their
 * current values at call time. Plain values such as currentId, playing and signedIn stay fixed
 * from the moment this object is built.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.db.DownloadEntity
import com.lorleto.forte.data.db.FollowEntity
import com.lorleto.forte.data.db.PlaylistEntity

// Builds the lazy-list content of the library from the captured screen state.
class LibraryListContentLambda(
    val visibleSongs: List<Track>,
    val downloadTracks: List<Track>,
    val visibleArtists: List<FollowEntity>,
    val playlists: List<PlaylistEntity>,
    val onFavoritesClick: () -> Unit,
    val favorites: State<List<Track>>,
    val onHistoryClick: () -> Unit,
    val onDownloadsClick: () -> Unit,
    val history: State<List<Track>>,
    val downloads: State<List<DownloadEntity>>,
    val libraryKind: MutableState<String>,
    val downloadedOnly: MutableState<Boolean>,
    val trackActions: TrackActions,
    val currentId: String?,
    val playing: Boolean,
    val favoriteIds: State<Set<String>>,
    val onArtistClick: (String) -> Unit,
    val onYtlibClick: (String, String) -> Unit,
    val signedIn: Boolean,
    val onLoginClick: () -> Unit,
    val app: ForteApp,
    val showCreate: MutableState<Boolean>,
    val showImport: MutableState<Boolean>,
    val onUserPlaylistClick: (Long) -> Unit,
) : (LazyListScope) -> Any? {

    override fun invoke(scope: LazyListScope): Any? {
        // Arguments are positional, so their order must match libraryListContent's parameters,
        // with the scope last.
        return libraryListContent(visibleSongs, downloadTracks, visibleArtists, playlists, onFavoritesClick, favorites, onHistoryClick, onDownloadsClick, history, downloads, libraryKind, downloadedOnly, trackActions, currentId, playing, favoriteIds, onArtistClick, onYtlibClick, signedIn, onLoginClick, app, showCreate, showImport, onUserPlaylistClick, scope)
    }
}
