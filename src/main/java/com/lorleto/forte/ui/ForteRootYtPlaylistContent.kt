/*
 * Shows a YouTube playlist opened by its URL, read from the navigation entry, with the current
 * track id and play flag from shared playback state. Back pops the stack.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

/** YouTube playlist открытый по ссылке. */
internal class ForteRootYtPlaylistContent(
    private val actions: TrackActions,
    private val nav: NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing argument bundle or url key throws a NullPointerException here.
        val url = entry.arguments!!.getString("url")!!
        YtPlaylistScreen(
            url = url,
            actions = actions,
            currentTrackId = playState.value.current?.id,
            playing = playState.value.playing,
            onBack = { nav.popBackStack() },
        )
    }
}
