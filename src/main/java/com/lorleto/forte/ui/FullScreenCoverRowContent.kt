/*
 * Shows the full-screen cover option as a switch row. It reads fullScreenCover from the settings
 * lambda each time the row composes, and saves each toggle through
 * app.settings.setFullScreenCover.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.runtime.Composable
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

@Composable
internal fun FullScreenCoverRow(app: ForteApp, settings: () -> ForteSettings) {
    SettingsSwitchRow(
        icon = Icons.Filled.Image,
        title = "Full-screen cover",
        subtitle = "Player artwork runs to the left and right edges",
        checked = settings().fullScreenCover,
        onChange = { app.settings.setFullScreenCover(it) },
    )
}
