/*
 * Hosts SearchScreen as a navigation destination. It passes the shared track actions and current
 * playback state to the screen, and maps its callbacks onto mix, YouTube playlist and artist
 * routes, with each argument Uri-encoded into its own path segment.
 */
package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

internal class SearchScreenComposable(
    private val actions:  TrackActions,
    private val nav:      NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // An artist URL is encoded whole, so a slash becomes %2F and the URL stays within one
        // route segment.
        SearchScreen(
            actions = actions,
            currentId = playState.value.current?.id,
            isPlaying = playState.value.playing,
            onStartMix = { title, q ->
                nav.navigate("mix/${Uri.encode(title)}/${Uri.encode(q)}")
            },
            onOpenYtPlaylist = { id -> nav.navigate("playlist/yt/${Uri.encode(id)}") },
            onOpenArtist = { url -> nav.navigate("artist/${Uri.encode(url)}") },
        )
    }
}
