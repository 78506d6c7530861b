/*
 * Renders a titled moods section inside a lazy item: spacing, a section header, then a
 * CategoryGrid of the section's items with the shared mood art map and open callback.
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

class ExploreMoodItem(
    private val moods: YtAccount.MoodSection,
    private val onOpenMood: (String, String, String?) -> Unit,
    private val moodArt: MutableState<Map<String, String>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(26.dp))
        SectionHeader("Moods & moments", modifier = Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(12.dp))
        // Reading moodArt.value here makes the grid recompose when new art arrives.
        CategoryGrid(moods.items, moodArt.value, onOpenMood)
    }
}
