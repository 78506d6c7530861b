/*
 * Renders the login destination and wires LoginScreen's callbacks to navigation and to the app's
 * account version counter.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorleto.forte.ForteApp

internal class ForteRootLoginContent(
    private val app: ForteApp,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val openOnLoggedIn = remember(app, nav) {
            {
                // A successful login increments the shared counter before popping, for example
                // from 3 to 4, so anything reading accountVersion sees a changed value.
                app.accountVersion.value += 1
                nav.popBackStack()
                Unit
            }
        }
        val openBack = remember(nav) { { nav.popBackStack(); Unit } }
        LoginScreen(
            onLoggedIn = openOnLoggedIn,
            onBack = openBack,
        )
    }
}
