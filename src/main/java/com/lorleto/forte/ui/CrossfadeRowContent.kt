/*
 * Renders the Crossfade row, reading crossfadeSec from the settings State; tapping only sets
 * pickingCrossfade to true, leaving the picker to the caller.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lorleto.forte.data.ForteSettings

@Composable
fun CrossfadeRow(
    settings: State<ForteSettings>,
    pickingCrossfade: MutableState<Boolean>,
) {
    val crossfadeSec = settings.value.crossfadeSec
    // A value of 0 shows "Off", and any other value shows seconds, so 5 reads "5s".
    SettingsRow(
        Icons.Filled.SwapHoriz,
        "Crossfade",
        "Songs fade into each other",
        if (crossfadeSec == 0) "Off" else "${crossfadeSec}s",
        onClick = remember { { pickingCrossfade.value = true } },
    )
}
