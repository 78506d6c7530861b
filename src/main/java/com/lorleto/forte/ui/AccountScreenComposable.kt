package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

private class AccountScreenComposable(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // In the library route, only the title is Uri-encoded. The kind is put into the path as
        // given.
        AccountScreen(
            onSignIn      = { nav.navigate("login") },
            onOpenLibrary = { kind, title -> nav.navigate("ytlib/$kind/${Uri.encode(title)}") },
            onOpenStats   = { nav.navigate("stats") },
            onBack        = { nav.popBackStack() },
        )
    }
}
