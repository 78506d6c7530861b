/*
 * Renders a dim placeholder line inside a lazy list for the songs section, worded from a shared
 * downloaded-only toggle.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EmptySongsMessage(val downloadedOnly: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the MutableState inside the composable makes the text recompose each time the
        // toggle flips, switching between the downloads wording and the general one.
        val message = if (downloadedOnly.value) "No downloaded songs yet." else "No songs yet. Favorites and plays will gather here."
        Text(message, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = ForteColors.textDim, fontSize = 13.sp)
    }
}
