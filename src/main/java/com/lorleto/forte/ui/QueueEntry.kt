package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorleto.forte.playback.PlaybackState
import com.lorleto.forte.playback.PlayerController

// Queue row for the entry at the current playback index.
@Composable
internal fun LazyItemScope.QueueEntry(
    state: PlaybackState,
    actions: TrackActions,
    controller: PlayerController,
    favoriteIds: State<Set<String>>
) = QueueScreenEntry(state, actions, controller, favoriteIds, state.index)
