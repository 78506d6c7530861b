package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable

// Listening history row; tapping opens the history screen.
@Composable
fun historyRow(onOpenHistory: () -> Unit) {
    // Passes null where other rows pass a value string; this row only navigates.
    SettingsRow(Icons.Default.History, "Listening history", "Everything you played, most recent first", null, onOpenHistory)
}
