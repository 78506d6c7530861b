/*
 * Renders the "Your data" settings row; tapping it sets the shared page state to "data" through a
 * remembered click lambda.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun DataRow(page: MutableState<String>) = SettingsRow(
    Icons.Filled.Folder,
    "Your data",
    "Stats, backup, search history",
    null,
    onClick = remember { { page.value = "data" } },
)
