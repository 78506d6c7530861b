package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.playback.PlaybackState

@Composable
fun HomeDestination(
    actions: TrackActions, nav: NavHostController, playState: State<PlaybackState>,
    accountSheetOpen: MutableState<Boolean>,
    scope: AnimatedContentScope, entry: NavBackStackEntry,
) {
    // Free-text values pass through Uri.encode so a slash or space cannot split the route into
    // extra segments. User playlist ids go in raw. A null mood params becomes an empty last segment.
    // The account button opens the sheet only when signed in, otherwise it goes to settings.
    HomeScreen(
        actions = actions,
        currentId = playState.value.current?.id,
        playing = playState.value.playing,
        onAccountClick = {
            if (YtAccount.isSignedIn()) accountSheetOpen.value = true else nav.navigate("settings")
        },
        onHistoryClick = { nav.navigate("history") },
        onUserPlaylistClick = { id -> nav.navigate("playlist/user/$id") },
        onPlaylistClick = { id ->
            nav.navigate("ytlib/playlist:${Uri.encode(id)}/${Uri.encode("Playlist")}")
        },
        onMixClick = { title, query -> nav.navigate("mix/${Uri.encode(title)}/${Uri.encode(query)}") },
        onMoodClick = { title, browseId, params -> nav.navigate("mood/${Uri.encode(title)}/${Uri.encode(browseId)}/${Uri.encode(params ?: "")}") },
    )
}
