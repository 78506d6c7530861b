/*
 * Draws a row that asks for the sleep timer by setting a shared flag.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** "Sleep timer" row — opens the sleep timer. */
class SettingsScreenSleepRow(private val showSleepTimer: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The row only sets showSleepTimer to true, and the code that owns that flag must clear
        // it.
        SettingsRow(Icons.Filled.Timer, "Sleep timer", "Stop the music after a while") { showSleepTimer.value = true }
    }
}
