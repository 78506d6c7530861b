/*
 * Draws the region row, which shows the current region's name and asks for the region picker when
 * tapped.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp

/** "Region" row — opens the region picker. */
class SettingsScreenRegionRow(private val app: ForteApp, private val pickingRegion: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // A tap only sets pickingRegion to true, and this row never sets it back to false.
        SettingsRow(Icons.Filled.Language, "Region", "Home, charts and search come from this region's YouTube Music",
            value = app.settings.region().name) { pickingRegion.value = true }
    }
}
