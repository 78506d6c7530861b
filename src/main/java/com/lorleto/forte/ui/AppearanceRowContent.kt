/*
 * Renders the Appearance settings row; tapping it sets the shared page state to "appearance", and
 * the click lambda is remembered so recompositions reuse it.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun AppearanceRow(page: MutableState<String>) = SettingsRow(
    Icons.Filled.Palette,
    "Appearance",
    "Liquid glass, motion, refresh rate",
    null,
    onClick = remember { { page.value = "appearance" } },
)
