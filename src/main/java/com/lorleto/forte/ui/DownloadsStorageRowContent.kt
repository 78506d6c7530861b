/*
 * Summarizes downloaded songs as a settings row showing how many there are and their combined
 * size. Taps are passed straight to onOpenDownloads.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.Composable
import com.lorleto.forte.data.formatBytes
import com.lorleto.forte.data.db.DownloadEntity

@Composable
internal fun DownloadsStorageRow(downloadRows: () -> List<DownloadEntity>, onOpenDownloads: () -> Unit) {
    // Adds up sizeBytes over every row. An empty list gives a total of 0, which formatBytes then
    // formats.
    val total = downloadRows().sumOf { it.sizeBytes }
    SettingsRow(
        icon = Icons.Filled.Folder,
        title = "Downloaded songs",
        subtitle = "${downloadRows().size} songs — in Library, under On this phone",
        value = formatBytes(total),
        onClick = onOpenDownloads,
    )
}
