/*
 * Renders the Downloads settings row with no trailing value; tapping it sets the shared page state
 * to "downloads" through a remembered lambda.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun DownloadsRow(page: MutableState<String>) = SettingsRow(
    Icons.Filled.Download,
    "Downloads",
    "Quality, Wi-Fi only, storage",
    null,
    onClick = remember { { page.value = "downloads" } },
)
