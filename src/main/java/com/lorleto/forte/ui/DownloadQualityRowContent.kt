/*
 * Shows the current download quality as a settings row, with the value text produced by
 * qualityLabel. A tap only sets pickingDownload to true, so whoever owns that state must show the
 * picker.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.ForteSettings

@Composable
internal fun DownloadQualityRow(settings: () -> ForteSettings, pickingDownload: MutableState<Boolean>) {
    SettingsRow(
        icon = Icons.Filled.Download,
        title = "Download quality",
        subtitle = "Saved file quality",
        value = qualityLabel(settings().downloadQuality),
        onClick = { pickingDownload.value = true },
    )
}
