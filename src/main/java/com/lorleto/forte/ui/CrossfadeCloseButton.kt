/*
 * Renders a text button that ends crossfade picking by setting the caller-owned pickingCrossfade
 * flag back to false.
 */
package com.lorleto.forte.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun CrossfadeCloseButton(pickingCrossfade: MutableState<Boolean>) {
    TextButton(onClick = { pickingCrossfade.value = false }) {
        Text("Done", color = ForteColors.textDim)
    }
}
