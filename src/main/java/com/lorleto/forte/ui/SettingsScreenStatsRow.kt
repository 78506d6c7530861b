/*
 * Draws the stats row, which holds no state of its own.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.runtime.Composable

/** "Your stats" row — opens the listening stats. */
class SettingsScreenStatsRow(private val onOpenStats: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The callback is passed directly as onClick, so a tap runs onOpenStats.
        SettingsRow(Icons.Filled.BarChart, "Your stats", "Top artists, top songs, listening time", onClick = onOpenStats)
    }
}
