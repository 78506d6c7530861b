/*
 * Renders the downloads destination, passing DownloadsScreen the shared track actions and the
 * current playback state each time it is invoked.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import com.lorleto.forte.playback.PlaybackState

internal class ForteRootDownloadsContent(
    private val actions: TrackActions,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DownloadsScreen(
            actions = actions,
            currentTrackId = playState.value.current?.id,
            isPlaying = playState.value.playing,
        )
    }
}
