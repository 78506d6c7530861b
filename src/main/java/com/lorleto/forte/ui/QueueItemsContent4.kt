/*
 * Draws one queue row by translating a list position through items and passing the result, plus
 * the shared playback objects, to QueueScreenEntry.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lorleto.forte.playback.PlaybackState
import com.lorleto.forte.playback.PlayerController

class QueueItemsContent4(
    private val items: List<Int>,
    private val state: PlaybackState,
    private val actions: TrackActions,
    private val controller: PlayerController,
    private val favoriteIds: State<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Position to stored value: items = [4, 9, 2] and index 1 give idx 9; an out-of-range
        // index throws.
        val idx = items[index]
        scope.QueueScreenEntry(
            state = state,
            actions = actions,
            controller = controller,
            favoriteIds = favoriteIds,
            idx = idx,
        )
    }
}
