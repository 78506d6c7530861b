/*
 * Groups dominant, vibrant and edge colors into one comparable value.
 */
package com.lorleto.forte.ui

import androidx.compose.ui.graphics.Color

data class Seed(val dominant: Color, val vibrant: Color, val edge: Color)
