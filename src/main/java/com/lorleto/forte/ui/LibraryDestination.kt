package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

@Composable
fun LibraryDestination(
    actions: TrackActions, nav: NavHostController, playState: State<PlaybackState>,
    scope: AnimatedContentScope, entry: NavBackStackEntry,
) {
    // Artist names and ytlib titles are Uri.encoded so a slash cannot split the route. Kind and user
    // playlist ids go in unencoded, so they must already be route-safe.
    LibraryScreen(
        actions = actions,
        currentId = playState.value.current?.id,
        playing = playState.value.playing,
        onDownloadsClick = { nav.navigate("downloads") },
        onArtistClick = { artist -> nav.navigate("artist/${Uri.encode(artist)}") },
        onFavoritesClick = { nav.navigate("favorites") },
        onPlaylistsClick = { nav.navigate("playlists") },
        onHistoryClick = { nav.navigate("history") },
        onArtistsClick = { nav.navigate("artists") },
        onUserPlaylistClick = { id -> nav.navigate("playlist/user/$id") },
        onYtlibClick = { kind, title -> nav.navigate("ytlib/$kind/${Uri.encode(title)}") },
        onLoginClick = { nav.navigate("login") },
        onStatsClick = { nav.navigate("stats") },
    )
}
