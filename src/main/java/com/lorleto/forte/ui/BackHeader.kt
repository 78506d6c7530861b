/*
 * Draws the header row placed at the top of pages opened over a tab: a back icon button that calls
 * onBack, followed by the page title.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Top of a page opened over a tab: a back arrow and the page's [title]. */
@Composable
fun BackHeader(title: String, onBack: () -> Unit) {
    // The 4dp start inset is added to the IconButton's own larger touch box, so the arrow sits
    // further in than 4dp. The 20dp end inset keeps the title off the right edge.
    Row(Modifier.fillMaxWidth().padding(start = 4.dp, end = 20.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }
        // Held to one line with an ellipsis, so a long title never makes the header taller.
        Text(title, color = Color.White, style = ForteType.pageTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
