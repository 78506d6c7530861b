/*
 * Offers the library backup as a settings row. A tap launches exportLibraryBackup in the caller's
 * scope, so the click handler returns at once while the suspend work runs.
 */
package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.runtime.Composable
import com.lorleto.forte.ForteApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ExportRow(scope: CoroutineScope, app: ForteApp, context: Context) {
    SettingsRow(
        icon = Icons.Filled.ContentCopy,
        title = "Back up library",
        subtitle = "Copies your favorites and playlists as text you can keep",
        value = null,
        onClick = { scope.launch { exportLibraryBackup(app, context) } },
    )
}
