/*
 * Settings menu entry that opens the playback page by writing "playback" into the shared page
 * state that the settings screen holds.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Row that opens the playback settings page.
 */
@Composable
internal fun SettingsScreenPlaybackEntry(
    page: MutableState<String>,
) {
    // No value is passed here. The row navigates only through the "playback" page string.
    SettingsRow(
        icon = Icons.Filled.PlayArrow,
        title = "Playback",
        subtitle = "Crossfade, sleep timer, stream info",
        value = null,
        onClick = { page.value = "playback" },
    )
}
