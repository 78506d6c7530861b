/*
 * Draws a capsule-shaped "Downloaded" filter chip for a lazy list that flips a shared boolean
 * state each time it is tapped. The caller owns downloadedOnly; the chip both reads it to pick its
 * look and writes it on click, so any other reader of the same state sees the change.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.DownloadedFilterItem(downloadedOnly: MutableState<Boolean>) {
    // Reading the state value here during composition makes the chip recompose whenever the flag
    // changes, including when it is changed from outside.
    val selected = downloadedOnly.value
    Box(
        modifier = Modifier
            .then(
                if (selected) {
                    // Selected gives a solid white capsule; unselected uses the shared glass chip
                    // style with the same capsule radius.
                    Modifier
                        .clip(RoundedCornerShape(ForteGlass.radiusCapsule))
                        .background(Color.White)
                } else {
                    Modifier.forteGlassChip(RoundedCornerShape(ForteGlass.radiusCapsule))
                }
            )
            // Toggles the filter based on the state's value at click time
            .clickable(onClick = remember { { downloadedOnly.value = !downloadedOnly.value } })
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The check mark appears only while selected, tinted black to show against the white
            // fill.
            if (selected) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 5.dp),
                    tint = Color.Black,
                )
            }
            // The label colour inverts with the background: black on white when selected, white on
            // glass otherwise.
            Text(
                text = "Downloaded",
                color = if (selected) Color.Black else Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
