/*
 * Draws the stream info switch, which reads streamInfoLine from the shared settings State and
 * saves changes through app.settings.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/** "Stream info line" row — shows codec, bitrate and engine under the song title. */
class SettingsScreenStreamInfoRow(private val app: ForteApp, private val settings: State<ForteSettings>) {
    @Composable
    operator fun invoke() {
        // Reading settings.value here makes the switch redraw whenever the settings State holds a
        // new value.
        SettingsSwitchRow(Icons.Filled.Info, "Stream info line",
            "Codec, bitrate and engine under the song title", settings.value.streamInfoLine) { app.settings.setStreamInfoLine(it) }
    }
}
