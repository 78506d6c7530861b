package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

// Play from “Downloads”.
internal class PlayDownloadsAction(val actions: TrackActions, val track: Track, val downloadTracks: List<Track>) : () -> Unit { override fun invoke() { actions.play(track, downloadTracks, "Downloads") } }
