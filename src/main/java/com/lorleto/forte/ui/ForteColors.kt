package com.lorleto.forte.ui

import androidx.compose.ui.graphics.Color

/** Brand and glass palette. */
object ForteColors {
    val Bg = Color(0xFF000000)
    val Surface = Color(0xFF0D0D0F)
    val SurfaceHi = Color(0xFF1C1C1E)
    val Border = Color(0xFF2C2C2E)
    val Text = Color(0xFFFFFFFF)
    val TextDim = Color(0xFF8E8E93)
    val Red = Color(0xFFC25186)
    /**
     * This has the same value as Red, but the two are separate, so changing one leaves the other
     * as it is.
     */
    val TrueRed = Color(0xFFC25186)

    // ── Glass surfaces ──
    val GlassFill = Color(0x14FFFFFF)
    /**
     * 0x2E alpha is about 18% white, against about 8% (0x14) for GlassFill.
     */
    val GlassFillHi = Color(0x2EFFFFFF)
    val GlassBorder = Color(0x24FFFFFF)
}
