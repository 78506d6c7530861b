/*
 * Renders an artist page's About section as a lazy list item: a spacer, a padded header, a smaller
 * spacer, then the description text in the palette's variant color.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Captures the text and palette at construction, and invoking the instance emits the section's
 * composables into the caller's item scope.
 */
internal class ArtistAboutItem(
    private val desc: String,
    private val palette: ForteArtworkPalette,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(22.dp))
        SectionHeader("About", modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        // Only the first 600 characters of the description are shown.
        Text(
            text = desc.take(600),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = palette.onBackgroundVariant,
            fontSize = 13.sp,
        )
    }
}
