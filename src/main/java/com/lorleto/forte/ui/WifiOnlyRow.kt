/*
 * Switch row bound to the wifiOnlyDownloads setting. It reads the value from the settings state
 * and writes through app.settings.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/** Wi-Fi-only downloads switch — keep downloads off mobile data. */
@Composable
internal fun WifiOnlyRow(app: ForteApp, settings: State<ForteSettings>) {
    // The checked value comes only from the settings state, so a toggle shows once the stored
    // value flows back.
    SettingsSwitchRow(
        Icons.Filled.Wifi, "Wi-Fi only downloads", "Never use mobile data",
        settings.value.wifiOnlyDownloads
    ) { app.settings.setWifiOnlyDownloads(it) }
}
