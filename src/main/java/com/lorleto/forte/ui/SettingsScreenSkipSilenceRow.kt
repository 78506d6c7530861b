/*
 * Draws the skip silence switch, which reads its value from the shared settings State and writes
 * each change through app.settings.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/** "Skip silence" row — skips the quiet stretches inside songs. */
class SettingsScreenSkipSilenceRow(private val app: ForteApp, private val settings: State<ForteSettings>) {
    @Composable
    operator fun invoke() {
        // The switch's checked value is settings.value.skipSilence, and any toggle goes to
        // setSkipSilence.
        SettingsSwitchRow(Icons.Filled.FastForward, "Skip silence", "Skip the quiet stretches inside songs",
            settings.value.skipSilence) { app.settings.setSkipSilence(it) }
    }
}
