/*
 * Renders the "Recently played" section: a header whose "See all" action calls onOpenHistory, a
 * paged row of history tracks, then a spacer.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.Track

internal class HistorySectionContent(
    private val onOpenHistory: () -> Unit,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val history: State<List<Track>>,
    private val favoriteIds: State<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HomeSectionHeader("Recently played", "See all", onOpenHistory)
        // At most the first 20 history tracks become cards, while the whole history is passed as
        // the play queue. The null means no chart rank is shown.
        HomeTrackPager(
            history.value.take(20),
            history.value,
            "Listen again",
            actions,
            favoriteIds.value,
            currentTrackId,
            isPlaying,
            null,
        )
        Spacer(Modifier.height(10.dp))
    }
}
