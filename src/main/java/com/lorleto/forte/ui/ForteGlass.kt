package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared glass tokens: corner radii, spacing, surface fills, hairline
 * strokes, sheen and shadow elevation.
 */
object ForteGlass {
    // ── Radius ladder ──
    val radiusArtworkSm: Dp = 8.dp
    val radiusArtwork: Dp = 12.dp
    val radiusCard: Dp = 16.dp
    val radiusPanel: Dp = 20.dp
    val radiusSheet: Dp = 28.dp
    val radiusPlayerSheet: Dp = 36.dp
    /**
     * 50dp gives a fully rounded end on any element up to 100dp tall.
     */
    val radiusCapsule: Dp = 50.dp

    // ── Spacing ladder ──
    val spaceXs: Dp = 4.dp
    val spaceS: Dp = 8.dp
    val spaceM: Dp = 12.dp
    val spaceL: Dp = 16.dp
    val spaceXl: Dp = 20.dp
    val spaceXxl: Dp = 24.dp

    /** Screen horizontal inset. */
    val pagePad: Dp = 16.dp

    /**
     * 26dp is not on the spacing ladder and sits just above spaceXxl.
     */
    val sectionGap: Dp = 26.dp

    // ── Fills ──
    val panelTint = ForteColors.surface.copy(alpha = 0.88f)
    val chipFill = Color.White.copy(alpha = 0.07f)
    val fieldFill = ForteColors.surfaceHi

    // ── Strokes ──
    val hairline = Color.White.copy(alpha = 0.10f)

    // ── Sheen ──
    val sheenAlpha = 0.05f

    // ── Shadow ──
    val shadowElevation: Dp = 10.dp
}

/** A glass capsule or chip: faint white fill inside a hairline. */
fun Modifier.forteGlassChip(shape: Shape): Modifier =
    clip(shape).background(ForteGlass.chipFill).border(1.dp, ForteGlass.hairline, shape)

/** A glass panel: the dark panel tint inside a hairline. */
fun Modifier.forteGlassPanel(shape: Shape): Modifier =
    clip(shape).background(ForteGlass.panelTint).border(1.dp, ForteGlass.hairline, shape)

/** A solid card on the raised surface colour, inside a hairline. */
fun Modifier.forteCard(shape: Shape): Modifier =
    clip(shape).background(ForteColors.surfaceHi).border(1.dp, ForteGlass.hairline, shape)

/** Something tappable that runs [onClick]. */
fun Modifier.forteInteractive(onClick: () -> Unit): Modifier = clickable(onClick = onClick)
