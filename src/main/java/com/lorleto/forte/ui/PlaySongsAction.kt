package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

// Play from “Songs”.
internal class PlaySongsAction(val actions: TrackActions, val track: Track, val visibleSongs: List<Track>) : () -> Unit { override fun invoke() { actions.play(track, visibleSongs, "Songs") } }
