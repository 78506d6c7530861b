/*
 * Shows a for-you category shelf as a CategoryGrid with the current mood art.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.YtAccount

class ExploreForYouItem(
    private val forYouCategory: YtAccount.CategoryShelf,
    private val onOpenMood: (String, String, String?) -> Unit,
    private val moodArt: MutableState<Map<String, String>>,
) {
    /**
     * Reading moodArt.value during composition recomposes this item whenever the art map is
     * replaced.
     */
    @Composable
    fun LazyItemScope.Content() { CategoryGrid(forYouCategory.items, moodArt.value, onOpenMood) }
}
