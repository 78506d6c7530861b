/*
 * Builds the mix screen from the title and query stored in the navigation entry, with the current
 * track and play flag taken from shared playback state. Back pops the stack.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

/** Микс. */
internal class ForteRootMixContent(
    private val actions: TrackActions,
    private val nav: NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both arguments are required: a missing bundle or key throws a NullPointerException here
        // rather than showing an empty mix.
        val title = entry.arguments!!.getString("title")!!
        val query = entry.arguments!!.getString("query")!!
        MixScreen(
            title = title,
            query = query,
            actions = actions,
            currentTrackId = playState.value.current?.id,
            playing = playState.value.playing,
            onBack = { nav.popBackStack() },
        )
    }
}
