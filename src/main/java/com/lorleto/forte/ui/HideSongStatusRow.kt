/*
 * Shows the switch that hides the song status line. It reads hideSongStatus from the observed
 * settings state and saves each toggle through app.settings.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

@Composable
fun hideSongStatusRow(app: ForteApp, settingsState: State<ForteSettings>) {
    // Reading value during composition subscribes this row to settingsState, so it redraws
    // whenever the stored flag changes.
    val hideSongStatus = settingsState.value.hideSongStatus
    val onChange = remember(app) { { on: Boolean -> app.settings.setHideSongStatus(on) } }
    SettingsSwitchRow(Icons.Default.VisibilityOff, "Hide song status", "Hide the Playing from line at the top of the player", hideSongStatus, onChange)
}
