/*
 * Holds the track screen's arguments so that TrackScreen can be called again with the same values.
 * Invoking it passes every stored field to TrackScreen in declaration order.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.Composable
import com.lorleto.forte.data.Track

// Recomposes the track screen with the arguments it was first composed with.
class TrackScreenRestartLambda(
    val actions: TrackActions,
    val origin: String,
    val signedIn: Boolean,
    val onCollapse: () -> Unit,
    val onSeek: (Long) -> Unit,
    val onPrevious: () -> Unit,
    val onPlayPause: () -> Unit,
    val onNext: () -> Unit,
    val onShuffle: () -> Unit,
    val onDislike: (Track) -> Unit,
    val onYtLike: (Track, Boolean) -> Unit,
    val onRepeat: () -> Unit,
    val onMoreLikeThis: () -> Unit,
) {

    @Composable
    operator fun invoke() {
        // All values are the ones captured at construction, so changed arguments need a new
        // instance.
        TrackScreen(actions, origin, signedIn, onCollapse, onSeek, onPrevious, onPlayPause, onNext, onShuffle, onDislike, onYtLike, onRepeat, onMoreLikeThis)
    }
}
