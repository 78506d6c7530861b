/*
 * Settings row that shows the streaming quality used on mobile data and opens its picker by
 * setting the shared pickingMobile flag.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.data.ForteSettings

@Composable
internal fun MobileQualityRow(onWifi: Boolean, settings: State<ForteSettings>, pickingMobile: MutableState<Boolean>) {
    // When no mobile-specific quality is set, the row falls back to showing the general audio
    // quality.
    val mobileValue = settings.value.mobileQuality
        ?: settings.value.audioQuality
    // Off Wi-Fi the label gets the suffix " · In use" to mark this as the active setting; on Wi-Fi
    // nothing is appended.
    val note = (if (onWifi) "" else " · In use")
    SettingsRow(
        icon = Icons.Filled.SignalCellularAlt,
        title = "On mobile data",
        subtitle = "Streaming quality on mobile data",
        value = qualityLabel(mobileValue) + note,
        onClick = { pickingMobile.value = true },
    )
}
