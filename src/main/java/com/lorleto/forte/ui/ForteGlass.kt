package com.lorleto.forte.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared glass tokens: corner radii, spacing, surface fills, hairline
 * strokes, sheen and shadow elevation.
 */
object ForteGlass {
    // ── Radius ladder ──
    val RadiusArtworkSm: Dp = 8.dp
    val RadiusArtwork: Dp = 12.dp
    val RadiusCard: Dp = 16.dp
    val RadiusPanel: Dp = 20.dp
    val RadiusSheet: Dp = 28.dp
    val RadiusPlayerSheet: Dp = 36.dp
    /**
     * 50dp gives a fully rounded end on any element up to 100dp tall.
     */
    val RadiusCapsule: Dp = 50.dp

    // ── Spacing ladder ──
    val SpaceXs: Dp = 4.dp
    val SpaceS: Dp = 8.dp
    val SpaceM: Dp = 12.dp
    val SpaceL: Dp = 16.dp
    val SpaceXl: Dp = 20.dp
    val SpaceXxl: Dp = 24.dp

    /** Screen horizontal inset. */
    val PagePad: Dp = 16.dp

    /**
     * 26dp is not on the spacing ladder and sits just above SpaceXxl.
     */
    val SectionGap: Dp = 26.dp

    // ── Fills ──
    val PanelTint = Color(0xFF0D0D0F).copy(alpha = 0.88f)
    val ChipFill = Color.White.copy(alpha = 0.07f)
    /**
     * This repeats the value of ForteColors.SurfaceHi instead of referencing it.
     */
    val FieldFill = Color(0xFF1C1C1E)

    // ── Strokes ──
    val Hairline = Color.White.copy(alpha = 0.10f)

    // ── Sheen ──
    val SheenAlpha = 0.05f

    // ── Shadow ──
    val ShadowElevation: Dp = 10.dp
}
