/*
 * Emits the shelf's section header as one lazy list item, with 18 dp of space above it and 10 dp
 * below.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.YtAccount

/**
 * Title header of one mood shelf, between two spacers.
 */
class MoodScreenShelfHeader(
    private val shelf: YtAccount.HomeShelf,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(18.dp))
        // The header is inset 20 dp on each side, the same side padding as the card row.
        SectionHeader(title = shelf.title, modifier = Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(10.dp))
    }
}
