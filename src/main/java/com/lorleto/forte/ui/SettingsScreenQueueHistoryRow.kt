/*
 * Draws one settings switch for queue history, with its on state taken from the shared settings
 * State and each toggle written back through app.settings.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/** "Previously played in queue" row. */
class SettingsScreenQueueHistoryRow(private val app: ForteApp, private val settings: State<ForteSettings>) {
    @Composable
    operator fun invoke() {
        // Reading settings.value inside the composable makes this row recompose whenever that
        // State changes.
        SettingsSwitchRow(Icons.Filled.QueueMusic, "Previously played in queue", "Show what already played above Now playing",
            settings.value.queueHistory) { app.settings.setQueueHistory(it) }
    }
}
