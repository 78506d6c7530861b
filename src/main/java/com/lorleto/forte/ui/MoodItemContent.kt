/*
 * Supplies one lazy-list item for a mood shelf: an instance holds the shelf's tracks and playback
 * state, and each call with an index draws that track as a padded row whose click is handled by
 * the shelf play action.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

/** Renders the track at `index` of a mood shelf as a padded track row. */
class MoodItemContent(
    private val items: List<Track>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val shelf: YtAccount.HomeShelf,
    private val favoriteIds: State<Set<String>>,
) {
    /**
     * The index must lie in 0 until items.size, or items[index] throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        with(scope) {
            Box(Modifier.padding(horizontal = 16.dp)) {
                // The click handler is remembered per actions, track and shelf, so recomposition
                // reuses one MoodScreenShelfPlayAction until one of those changes. Reading
                // favoriteIds.value here recomposes the row when the set changes. Every row gets
                // the same isPlaying flag, and only isCurrent differs per track.
                TrackRow(
                    track = entry,
                    actions = actions,
                    isFavorite = entry.id in favoriteIds.value,
                    isCurrent = entry.id == currentTrackId,
                    isPlaying = isPlaying,
                    onClick = remember(actions, entry, shelf) { MoodScreenShelfPlayAction(actions, entry, shelf) },
                )
            }
        }
    }
}
