package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.runtime.Composable
import com.lorleto.forte.ForteApp
import kotlinx.coroutines.CoroutineScope

/**
 * Settings row that starts a clipboard backup restore when tapped, with the restore coroutine
 * launched in the scope the caller passes in.
 */
@Composable
internal fun RestoreBackupRow(scope: CoroutineScope, context: Context, app: ForteApp) {
    SettingsRow(
        icon = Icons.Filled.ContentPaste,
        title = "Restore backup",
        subtitle = "Reads a Soniko backup from the clipboard",
        value = null,
        onClick = { importLibrary(scope, context, app) },
    )
}
