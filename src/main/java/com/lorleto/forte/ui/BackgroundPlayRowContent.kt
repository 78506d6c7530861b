/*
 * Renders a switch showing the backgroundPlay flag from the settings State; toggling passes the
 * new value to app.settings.setBackgroundPlay, and the switch shows that value only once the State
 * updates.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/**
 * The callback is remembered with app as its key, so a new app instance gives a new lambda.
 */
@Composable
fun BackgroundPlayRow(
    app: ForteApp,
    settings: State<ForteSettings>,
) = SettingsSwitchRow(
    Icons.Filled.MusicNote,
    "Background play",
    "Keep playing with screen off",
    settings.value.backgroundPlay,
    remember(app) { { v -> app.settings.setBackgroundPlay(v) } },
)
