/*
 * Chooses the bold red button text from the installer's current state, showing download progress,
 * the install step or the permission step.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.lorleto.forte.data.UpdateInstaller

/**
 * The label inside the update dialog's button; reflects the download / install-handoff progress.
 */
@Composable
fun RowScope.UpdateButtonLabel(installState: State<UpdateInstaller.State>) {
    // Reading the State's value here makes Compose redraw the label whenever the installer state
    // changes.
    val state = installState.value
    Text(
        when {
            // Downloading is matched by type, the other two by equality; any other state shows
            // "Update".
            state is UpdateInstaller.State.Downloading -> "Downloading…"
            state == UpdateInstaller.State.Ready -> "Install"
            state == UpdateInstaller.State.NeedsPermission -> "Allow installs"
            else -> "Update"
        },
        fontWeight = FontWeight.Bold, color = ForteColors.red,
    )
}
