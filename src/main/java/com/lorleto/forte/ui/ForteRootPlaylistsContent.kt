/*
 * Renders the user playlists list. A playlist click navigates to that playlist's route, and back
 * pops the stack.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ForteRootPlaylistsContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A playlist id of 42 navigates to playlist/user/42, since the Long is interpolated as
        // decimal text.
        val openPlaylistClick = remember(nav) { { id: Long -> nav.navigate("playlist/user/$id") } }
        val openBack = remember(nav) { { nav.popBackStack(); Unit } }
        PlaylistsListScreen(
            onPlaylistClick = openPlaylistClick,
            onBack = openBack,
        )
    }
}
