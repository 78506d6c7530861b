package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

/**
 * Screen-wide track actions: how to start playback plus every per-row menu action.
 * A screen builds one [TrackActions] and hands it down to its track rows, so each row's
 * menu can offer the full set of actions.
 */
class TrackActions(
    val play: (Track, List<Track>, String) -> Unit,
    val toggleFavorite: (Track) -> Unit,
    val download: (Track) -> Unit,
    val share: (Track) -> Unit,
    val addToPlaylist: (Track) -> Unit,
    val goToArtist: (Track) -> Unit,
    val playNext: (Track) -> Unit,
    val addToQueue: (Track) -> Unit,
    val startRadio: (Track) -> Unit,
) {
    /** Opens the sleep-timer sheet; null when the screen offers none. */
    var openSleepTimer: (() -> Unit)? = null
}
