/*
 * Renders the About settings row with no trailing value; tapping it sets the shared page state to
 * "about", which the caller can read to switch pages.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun AboutRow(page: MutableState<String>) = SettingsRow(
    Icons.Filled.Info,
    "About",
    "Version, updates, licenses",
    null,
    onClick = remember { { page.value = "about" } },
)
