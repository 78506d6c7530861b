/*
 * Settings row that starts the equalizer activity from the player's intent, and shows a message
 * when that fails.
 */
package com.lorleto.forte.ui

import android.content.Context
import android.content.Intent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.runtime.Composable
import com.lorleto.forte.ForteApp

/** Opens the device's own sound-effects panel (the OS equalizer). */
@Composable
internal fun SystemEqRow(context: Context, app: ForteApp) {
    SettingsRow(
        Icons.Filled.GraphicEq, "System equalizer",
        "Open the device's own sound effects panel",
        onClick = {
            runCatching {
                // The new-task flag lets this start from a non-Activity context, and a missing
                // handler activity throws, which leads to the onFailure message.
                context.startActivity(app.player.systemEqIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }.onFailure { app.showMessage("This device has no system equalizer panel.") }
        }
    )
}
