/*
 * Hosts StatsScreen as a navigation destination whose only callback pops the back stack, and it
 * never reads the scope or the entry.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class StatsScreenComposable(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        StatsScreen(onBack = { nav.popBackStack() })
    }
}
