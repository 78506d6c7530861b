package com.lorleto.forte.data

/** The playback history. */
suspend fun history(): List<Track> =
    YtAccount.collectTracks(YtAccount.browse("FEmusic_history"))
