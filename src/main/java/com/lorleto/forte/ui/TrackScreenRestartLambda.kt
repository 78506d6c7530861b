package com.lorleto.forte.ui

import androidx.compose.runtime.Composable
import com.lorleto.forte.data.Track

// Recomposes the track screen with the arguments it was first composed with.
class TrackScreenRestartLambda(
    val trackActions: TrackActions,
    val text: String,
    val flag: Boolean,
    val action1: () -> Unit,
    val callback1: (Long) -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val action4: () -> Unit,
    val action5: () -> Unit,
    val callback2: (Track) -> Unit,
    val callback3: (Track, Boolean) -> Unit,
    val action6: () -> Unit,
    val action7: () -> Unit,
) {

    @Composable
    operator fun invoke() {
        TrackScreen(trackActions, text, flag, action1, callback1, action2, action3, action4, action5, callback2, callback3, action6, action7)
    }
}
