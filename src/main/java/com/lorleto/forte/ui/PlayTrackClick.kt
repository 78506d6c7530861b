/*
 * Wraps a play tap as a plain function object that plays one given track within the current
 * top-songs list.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

internal class PlayTrackClick(
    private val actions: TrackActions, private val track: Track,
    private val topSongsState: MutableState<List<Track>>, private val channelState: MutableState<YtAccount.ChannelPage?>,
) : Function0<Unit> {
    override fun invoke() {
        // Both states are read on each call, not when constructed.
        actions.play(track, topSongsState.value, channelState.value?.name ?: "Top songs")
    }
}
