/*
 * Click handler that passes the track, the visible track list and the loaded page's title to
 * actions.play.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState

import com.lorleto.forte.data.PlaylistPage
import com.lorleto.forte.data.Track

internal class YtPlaylistTrackPlay(
    private val actions: TrackActions,
    private val track: Track,
    private val visible: List<Track>,
    private val pageState: MutableState<PlaylistPage?>,
) : () -> Unit {
    override fun invoke() {
        // While no page is loaded (null), the title falls back to "Playlist".
        actions.play(track, visible, pageState.value?.title ?: "Playlist")
    }
}
