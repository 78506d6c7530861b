/*
 * Opens one user playlist by the numeric id from the navigation entry. It returns to the previous
 * destination both on back and when the screen reports that the playlist was deleted.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

/** Пользовательский плейлист. */
internal class ForteRootUserPlaylistContent(
    private val actions: TrackActions,
    private val nav: NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Bundle.getLong returns 0 when the key is absent, so only a missing bundle throws here.
        val id = entry.arguments!!.getLong("id")
        UserPlaylistScreen(
            playlistId = id,
            actions = actions,
            currentTrackId = playState.value.current?.id,
            playing = playState.value.playing,
            onBack = { nav.popBackStack() },
            onDeleted = { nav.popBackStack() },
        )
    }
}
