/*
 * Draws the high refresh rate switch, which is read from the settings State and saved through
 * app.settings.setHighRefreshRate.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/** "High refresh rate" row. */
class SettingsScreenRefreshRateRow(private val app: ForteApp, private val settings: State<ForteSettings>) {
    @Composable
    operator fun invoke() {
        // This row only stores the flag; nothing here changes the display rate itself.
        SettingsSwitchRow(Icons.Filled.Speed, "High refresh rate", "Use the display's fastest rate for smoother scrolling",
            settings.value.highRefreshRate) { app.settings.setHighRefreshRate(it) }
    }
}
