/*
 * Shows the artists list and turns its callbacks into navigation: opening an artist pushes an
 * artist route, and back pops the stack.
 */
package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Список артистов. */
internal class ForteRootArtistsContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The id is percent-encoded so characters such as slashes stay inside one route segment.
        ArtistsListScreen(
            onOpen = { id -> nav.navigate("artist/${Uri.encode(id)}") },
            onBack = { nav.popBackStack() },
        )
    }
}
