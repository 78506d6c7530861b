/*
 * Renders a dim placeholder line inside a lazy list for the artists section, worded from a shared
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

internal class EmptyArtistsMessage(val downloadedOnly: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the MutableState inside the composable makes the text recompose each time the
        // downloaded-only toggle flips between its two messages.
        val message = if (downloadedOnly.value) "No followed artist has a downloaded song yet." else "No artists followed yet."
        Text(message, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = ForteColors.textDim, fontSize = 13.sp)
    }
}
