package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.data.ForteSettings

/** On-Wi-Fi quality row — falls back to the general audio quality; flags when in use. */
@Composable
internal fun WifiQualityRow(onWifi: Boolean, settings: State<ForteSettings>, pickingWifi: MutableState<Boolean>) {
    // A null wifiQuality means the general audio quality applies on Wi-Fi too; "In use" is shown
    // only while onWifi is true.
    SettingsRow(
        Icons.Filled.Wifi, "On Wi-Fi", "Streaming quality on Wi-Fi",
        qualityLabel(settings.value.wifiQuality ?: settings.value.audioQuality) + if (onWifi) " · In use" else ""
    ) { pickingWifi.value = true }
}
