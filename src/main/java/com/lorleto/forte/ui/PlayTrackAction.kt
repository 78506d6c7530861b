/*
 * Click handler that plays the tapped track, passing along the shelf's full track list and title.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

internal class PlayTrackAction(
    private val actions: TrackActions,
    private val track: Track,
    private val shelf: YtAccount.HomeShelf,
) : () -> Unit {
    override fun invoke() {
        actions.play(track, shelf.tracks, shelf.title)
    }
}
