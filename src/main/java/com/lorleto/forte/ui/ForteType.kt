/*
 * Fixed text styles used across the app, ordered from the largest title down to the smallest
 * label. The bold and semibold styles at 20sp and above use negative letter spacing, and the
 * smaller styles use positive spacing. Line height runs a few sp above font size, for example 34sp
 * over 40sp.
 */
package com.lorleto.forte.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * ForteType — the typography scale.
 */
object ForteType {
    val pageTitle = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.Bold,     letterSpacing = (-0.5).sp,  lineHeight = 40.sp)
    val headline  = TextStyle(fontSize = 30.sp, fontWeight = FontWeight.Bold,     letterSpacing = (-0.4).sp,  lineHeight = 36.sp)
    val section   = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.25).sp, lineHeight = 28.sp)
    val titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp,  lineHeight = 26.sp)
    /**
     * cardTitle matches rowTitle in every value, and cardSub matches rowSub.
     */
    val cardTitle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium,    letterSpacing = 0.05.sp,    lineHeight = 21.sp)
    val cardSub   = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal,    letterSpacing = 0.30.sp,    lineHeight = 19.sp)
    val rowTitle  = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium,    letterSpacing = 0.05.sp,    lineHeight = 21.sp)
    val rowSub    = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal,    letterSpacing = 0.30.sp,    lineHeight = 19.sp)
    /**
     * body matches rowSub except for its line height, which is 20sp instead of 19sp.
     */
    val body      = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal,    letterSpacing = 0.30.sp,    lineHeight = 20.sp)
    val bodyLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal,    letterSpacing = 0.20.sp,    lineHeight = 22.sp)
    val caption   = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium,    letterSpacing = 0.25.sp,    lineHeight = 16.sp)
    /**
     * This is the smallest style, 11sp on a 14sp line.
     */
    val groupLabel = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium,   letterSpacing = 0.30.sp,    lineHeight = 14.sp)
}
