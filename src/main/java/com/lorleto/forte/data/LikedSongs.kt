package com.lorleto.forte.data

/** Every liked song, read from the VLLM playlist. */
suspend fun YtAccount.likedSongs(): List<Track> = YtAccount.collectTracks(YtAccount.browse("VLLM"))
