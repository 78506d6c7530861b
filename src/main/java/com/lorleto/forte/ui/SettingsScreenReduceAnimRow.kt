package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Animation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/** "Reduce animation" row. */
class SettingsScreenReduceAnimRow(private val app: ForteApp, private val settings: State<ForteSettings>) {
    @Composable
    operator fun invoke() {
        // Same read/write split as the other switches: checked comes from settings.value, the new
        // value is stored via app.settings.setReduceAnimation.
        SettingsSwitchRow(Icons.Filled.Animation, "Reduce animation", "Calms the colour drift and loading shimmer",
            settings.value.reduceAnimation) { app.settings.setReduceAnimation(it) }
    }
}
