/*
 * Renders the glass-effects switch. It reads the current flag from settingsState on each
 * recomposition and writes each toggle back through app.settings.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BlurOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

@Composable
fun glassRow(app: ForteApp, settingsState: State<ForteSettings>) {
    val glassEffects = settingsState.value.glassEffects
    // Keyed on app, so recompositions reuse the same callback until a different app instance
    // arrives.
    val onChange = remember(app) { { on: Boolean -> app.settings.setGlassEffects(on) } }
    SettingsSwitchRow(Icons.Default.BlurOn, "Liquid glass", "Frosted glass on the dock and player", glassEffects, onChange)
}
