package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Settings row whose only effect is to set the shared showLicenses flag to true on tap; nothing
 * here sets it back to false.
 */
@Composable
internal fun LicensesRow(showLicenses: MutableState<Boolean>) {
    SettingsRow(
        icon = Icons.Filled.Description,
        title = "Open-source licenses",
        subtitle = "What Soniko is built with",
        value = null,
        onClick = { showLicenses.value = true },
    )
}
