package com.lorleto.forte.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Only the first 8 tracks are resolved, concurrently; awaitAll keeps input order.
 */
suspend fun resolveHeroFrames(scope: CoroutineScope, tracks: List<Track>): List<Track> =
    tracks.take(8).map { t -> scope.async { resolveTrackFrame(t) } }.awaitAll()
