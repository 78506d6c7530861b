/*
 * Hosts AccountScreen as a navigation destination, mapping its sign-in, library, stats and back
 * callbacks onto the held controller as routes or a back-stack pop.
 */
package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AccountScreenComposable(
    private val nav: NavHostController,
) {
    /**
     * Neither the animation scope nor the back-stack entry is read here.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Kind and title are Uri-encoded, so a "playlist:<id>" kind stays one route segment.
        AccountScreen(
            onSignIn      = { nav.navigate("login") },
            onOpenLibrary = { kind, title -> nav.navigate("ytlib/${Uri.encode(kind)}/${Uri.encode(title)}") },
            onOpenStats   = { nav.navigate("stats") },
            onBack        = { nav.popBackStack() },
        )
    }
}
