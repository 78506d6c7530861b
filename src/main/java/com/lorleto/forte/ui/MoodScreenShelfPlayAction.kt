/*
 * A zero-argument callback that plays one track, passing the shelf's full track list and its title
 * along with it.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

class MoodScreenShelfPlayAction(
    private val actions: TrackActions,
    private val track: Track,
    private val shelf: YtAccount.HomeShelf,
) : Function0<Unit> {
    override fun invoke() {
        actions.play(track, shelf.tracks, shelf.title)
    }
}
