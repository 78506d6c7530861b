/*
 * Groups seven colours into one value, with data-class equality, hashing and copy.
 */
package com.lorleto.forte.ui

import androidx.compose.ui.graphics.Color

data class ForteArtworkPalette(
    val background: Color,
    val wash: Color,
    val elevated: Color,
    val accent: Color,
    val onBackground: Color,
    val onBackgroundVariant: Color,
    val divider: Color,
)
