/*
 * Renders a tappable row that clears recent searches through app.settings, then shows a
 * confirmation message, in that order, with the handler remembered per app.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorleto.forte.ForteApp

@Composable
fun ClearRecentsRow(app: ForteApp) = SettingsRow(
    Icons.Filled.Clear,
    "Clear search history",
    "Removes the recent searches shown on the Search page",
    null,
    onClick = remember(app) { { app.settings.clearRecents(); app.showMessage("Search history cleared.") } },
)
