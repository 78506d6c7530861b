/*
 * Renders the home shelf at the given index: its title as a header, a card row built with the
 * actions and the playCard callback, then a spacer.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.YtAccount

internal class ShelfItemContent(
    private val items: List<YtAccount.HomeShelf>,
    private val actions: TrackActions,
    private val playCard: (YtAccount.HomeCard) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val shelf = items[index]
        HomeSectionHeader(shelf.title)
        ShelfCardRow(shelf, actions, playCard)
        Spacer(Modifier.height(16.dp))
    }
}
