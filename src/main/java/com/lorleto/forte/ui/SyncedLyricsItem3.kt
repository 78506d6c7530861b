/*
 * Draws one lyric line as full-width text that seeks to the line's timeMs when clicked and is
 * emphasized when its position equals current.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorleto.forte.data.LyricLine

class SyncedLyricsItem3(
    private val items: List<LyricLine>,
    private val current: Int,
    private val onSeek: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // With current = 3, only index 3 is white, bold and 16 sp, and the others are dim, normal
        // and 14 sp; an out-of-range current marks none.
        val isCurrent = index == current
        // The remember call, keyed on onSeek and line, keeps the same click action across
        // recompositions until either of them changes.
        Text(
            text = line.text,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(onClick = remember(onSeek, line) { SyncedLyricsSeekAction(onSeek, line) }).padding(horizontal = 4.dp, vertical = 5.dp),
            color = if (isCurrent) Color.White else ForteColors.textDim,
            fontSize = (if (isCurrent) 16 else 14).sp,
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
