/*
 * Renders the favorites destination. It passes FavoritesScreen the track actions, plus the current
 * track id and playing flag from the shared playback state. It also supplies a back callback that
 * pops the navigation stack.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorleto.forte.playback.PlaybackState

internal class ForteRootFavoritesContent(
    private val actions: TrackActions,
    private val nav: NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per controller so recompositions reuse one lambda; the trailing Unit makes it
        // a () -> Unit although popBackStack returns Boolean.
        val openBack = remember(nav) { { nav.popBackStack(); Unit } }
        FavoritesScreen(
            actions = actions,
            currentMediaId = playState.value.current?.id,
            isPlaying = playState.value.playing,
            onBack = openBack,
        )
    }
}
