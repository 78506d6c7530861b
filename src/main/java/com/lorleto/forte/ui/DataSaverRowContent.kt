/*
 * Shows the data saver option as a switch row. It reads dataSaver from the settings lambda each
 * time the row composes, and writes each toggle through app.settings.setDataSaver.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.runtime.Composable
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

@Composable
internal fun DataSaverRow(app: ForteApp, settings: () -> ForteSettings) {
    SettingsSwitchRow(
        icon = Icons.Filled.DataUsage,
        title = "Data saver",
        subtitle = "Lower quality on mobile data",
        checked = settings().dataSaver,
        onChange = { app.settings.setDataSaver(it) },
    )
}
