/*
 * Sets up the app's Material 3 look: a fixed dark color scheme and a typography built from
 * ForteColors and ForteType, which ForteTheme applies together, plus a seed-based gradient for
 * placeholder artwork.
 */
package com.lorleto.forte.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Built on darkColorScheme, so any color role not named here keeps the library's dark default.
 */
private val ForteScheme: ColorScheme = darkColorScheme(
    primary = Color.White,
    onPrimary = Color.Black,
    background = ForteColors.bg,
    onBackground = ForteColors.text,
    surface = ForteColors.surface,
    onSurface = ForteColors.text,
    surfaceVariant = ForteColors.surfaceHi,
    onSurfaceVariant = ForteColors.textDim,
    outline = ForteColors.border,
)

/**
 * Some Material roles share one ForteType style (displayLarge and displaySmall both use
 * pageTitle); roles not listed keep the Typography defaults.
 */
private val ForteTypography = Typography(
    displayLarge = ForteType.pageTitle,
    displaySmall = ForteType.pageTitle,
    headlineLarge = ForteType.headline,
    headlineMedium = ForteType.section,
    titleLarge = ForteType.titleLarge,
    titleMedium = ForteType.rowTitle,
    titleSmall = ForteType.cardTitle,
    bodyLarge = ForteType.bodyLarge,
    bodyMedium = ForteType.body,
    bodySmall = ForteType.rowSub,
    labelMedium = ForteType.caption,
    labelSmall = ForteType.groupLabel,
)

@Composable
fun ForteTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = ForteScheme,
        typography = ForteTypography,
        content = content,
    )
}

/**
 * Deterministic “artwork” tile: a dark gradient picked from the seed's hash,
 * so a missing image still gives a stable tile.
 */
fun artworkGradient(seed: String): List<Color> {
    val palettes = listOf(
        listOf(Color(0xFF4A2A6D), Color(0xFF1D1030)),
        listOf(Color(0xFF0E4A56), Color(0xFF08222A)),
        listOf(Color(0xFF6E2434), Color(0xFF2A0E16)),
        listOf(Color(0xFF274A78), Color(0xFF101E33)),
        listOf(Color(0xFF5C4514), Color(0xFF241B08)),
        listOf(Color(0xFF1F5C3D), Color(0xFF0C2618)),
        listOf(Color(0xFF63306E), Color(0xFF28122E)),
        listOf(Color(0xFF704838), Color(0xFF2C1C14)),
    )
    // The same seed always yields the same pair, because String.hashCode depends only on content;
    // Int.mod keeps the index non-negative, e.g. hash -3 with 8 palettes gives 5, and (5 + 8) % 8
    // stays 5.
    return palettes[(seed.hashCode().mod(palettes.size) + palettes.size) % palettes.size]
}
