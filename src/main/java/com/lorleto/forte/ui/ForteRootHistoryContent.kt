/*
 * Shows listening history with the shared track actions, plus the current track id and play flag
 * read from playback state, so playback changes recompose the screen.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

/** История прослушивания. */
internal class ForteRootHistoryContent(
    private val actions: TrackActions,
    private val nav: NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments are positional, and the last one is the back callback.
        HistoryScreen(actions, playState.value.current?.id, playState.value.playing, { nav.popBackStack() })
    }
}
