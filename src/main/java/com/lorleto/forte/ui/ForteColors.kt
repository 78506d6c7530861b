package com.lorleto.forte.ui

import androidx.compose.ui.graphics.Color

/** Brand and glass palette. */
object ForteColors {
    val bg = Color(0xFF000000)
    val surface = Color(0xFF0D0D0F)
    val surfaceHi = Color(0xFF1C1C1E)
    val border = Color(0xFF2C2C2E)
    val text = Color(0xFFFFFFFF)
    val textDim = Color(0xFF8E8E93)
    val textDimmer = textDim
    val red = Color(0xFFC25186)
    /**
     * This has the same value as red, but the two are separate, so changing one leaves the other
     * as it is.
     */
    val trueRed = Color(0xFFC25186)

    // ── Glass surfaces ──
    val glassFill = Color(0x14FFFFFF)
    /**
     * 0x2E alpha is about 18% white, against about 8% (0x14) for glassFill.
     */
    val glassFillHi = Color(0x2EFFFFFF)
    val glassBorder = Color(0x24FFFFFF)
}
