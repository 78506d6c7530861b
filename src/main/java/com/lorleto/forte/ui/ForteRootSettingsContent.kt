/*
 * Renders the settings destination, giving SettingsScreen one remembered callback for each target
 * route plus a back callback that pops the stack.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ForteRootSettingsContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Each lambda is keyed on nav, so it is recreated only when the controller instance
        // changes, not on every recomposition.
        val openDownloads = remember(nav) { { nav.navigate("downloads") } }
        // Unit is appended because popBackStack returns Boolean, while navigate already returns
        // Unit.
        val openBack = remember(nav) { { nav.popBackStack(); Unit } }
        val openLogin = remember(nav) { { nav.navigate("login") } }
        val openAccount = remember(nav) { { nav.navigate("account") } }
        val openStats = remember(nav) { { nav.navigate("stats") } }
        val openHistory = remember(nav) { { nav.navigate("history") } }
        SettingsScreen(
            onOpenDownloads = openDownloads,
            onBack = openBack,
            onOpenLogin = openLogin,
            onOpenAccount = openAccount,
            onOpenStats = openStats,
            onOpenHistory = openHistory,
        )
    }
}
