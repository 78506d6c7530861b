/*
 * Hosts ExploreScreen as a navigation destination. It passes the shared track actions and playback
 * state to the screen, and turns the screen's callbacks into Uri-encoded routes or into setting
 * the account-sheet flag.
 */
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

/** Explore screen; opens moods and playlists. */
internal class ExploreScreenComposable(
    private val actions:  TrackActions,
    private val nav:      NavHostController,
    private val playState: State<PlaybackState>,
    private val accountSheetOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading playState.value here makes the screen recompose when playback changes. A null
        // mood params is sent as an empty last segment, and YouTube playlists always get the fixed
        // title "Playlist".
        ExploreScreen(
            actions   = actions,
            currentId = playState.value.current?.id,
            isPlaying = playState.value.playing,
            onOpenAccount = { onAccountClick() },
            onOpenYtPlaylist = { id ->
                nav.navigate("ytlib/playlist:${Uri.encode(id)}/${Uri.encode("Playlist")}")
            },
            onOpenMood = { title, browseId, params ->
                nav.navigate(
                    "mood/${Uri.encode(title)}/${Uri.encode(browseId)}" +
                        "/${Uri.encode(params ?: "")}",
                )
            },
        )
    }

    /**
     * A signed-in user opens the shared account sheet, and anyone else is sent to settings.
     */
    private fun onAccountClick() {
        if (YtAccount.isSignedIn()) accountSheetOpen.value = true
        else nav.navigate("settings")
    }
}
