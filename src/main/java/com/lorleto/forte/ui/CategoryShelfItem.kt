/*
 * Produces the lazy-list item for one category shelf: a 26 dp gap, the shelf title as a header
 * inset 20 dp, a 12 dp gap, then the shelf's cells in a CategoryGrid.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lorleto.forte.data.YtAccount

/**
 * moodArt is read through .value inside the lambda, so a change to the map recomposes this item.
 */
internal fun CategoryShelfItem(
    shelf: YtAccount.CategoryShelf,
    onOpenMood: (String, String, String?) -> Unit,
    moodArt: MutableState<Map<String, String>>,
): @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(26.dp))
    SectionHeader(
        title = shelf.title,
        modifier = Modifier.padding(horizontal = 20.dp),
    )
    Spacer(Modifier.height(12.dp))
    CategoryGrid(
        cells = shelf.items,
        moodArt = moodArt.value,
        onMood = onOpenMood,
    )
}
