/*
 * Produces the lazy-list item for the mood section, laid out like a category shelf but under a
 * fixed "Genres" header.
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
 * The cells are sorted by title each time the lambda runs, and genres.items itself is left
 * unchanged. sortedBy is stable, so equal titles keep their source order. moodArt is read inside
 * the lambda so that map updates reach the grid.
 */
internal fun GenresSectionItem(
    genres: YtAccount.MoodSection,
    onOpenMood: (String, String, String?) -> Unit,
    moodArt: MutableState<Map<String, String>>,
): @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(26.dp))
    SectionHeader(
        title = "Genres",
        modifier = Modifier.padding(horizontal = 20.dp),
    )
    Spacer(Modifier.height(12.dp))
    CategoryGrid(
        cells = genres.items.sortedBy { it.title },
        moodArt = moodArt.value,
        onMood = onOpenMood,
    )
}
