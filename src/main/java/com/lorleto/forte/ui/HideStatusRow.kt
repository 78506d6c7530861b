/*
 * Shows the switch that hides the status bar while the player is open. The shown position comes
 * from settingsState, and each toggle goes to app.settings.setHideStatusInPlayer.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

@Composable
fun hideStatusRow(app: ForteApp, settingsState: State<ForteSettings>) {
    val hideStatusInPlayer = settingsState.value.hideStatusInPlayer
    // Remembered per app, so SettingsSwitchRow receives the same callback instance across
    // recompositions.
    val onChange = remember(app) { { on: Boolean -> app.settings.setHideStatusInPlayer(on) } }
    SettingsSwitchRow(Icons.Default.Fullscreen, "Hide status bar in player", "Full-screen music — the clock and icons step aside", hideStatusInPlayer, onChange)
}
