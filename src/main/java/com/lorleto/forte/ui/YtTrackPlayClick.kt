/*
 * Plays the given track through TrackActions with the list held in tracksState and the title; a
 * null list throws on click.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.Track

private class YtTrackPlayClick(
    private val actions: TrackActions,
    private val track: Track,
    private val title: String,
    private val tracksState: MutableState<List<Track>?>,
) : () -> Unit {
    override fun invoke() {
        actions.play(track, tracksState.value!!, title)
    }
}
