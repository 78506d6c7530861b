/*
 * Dialog action that hides the licenses dialog by setting the shared showLicenses flag to false.
 */
package com.lorleto.forte.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Button that closes the licenses dialog.
 */
@Composable
internal fun SettingsScreenLicensesDismissButton(
    showLicenses: MutableState<Boolean>,
) {
    // This button only ever writes false, never true.
    TextButton(
        onClick = { showLicenses.value = false },
        content = { Text("Close") },
    )
}
