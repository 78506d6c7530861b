/*
 * Plays the tapped track, passing the view model's current song results and the "Search results"
 * label.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

internal class SearchScreenTrackAction(
    private val actions: TrackActions,
    private val track: Track,
    private val vm: SearchViewModel
) : () -> Unit {

    override fun invoke() {
        actions.play(track, vm.songs, "Search results")
    }
}
