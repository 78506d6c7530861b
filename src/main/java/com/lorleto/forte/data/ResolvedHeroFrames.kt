/*
 * Runs resolveTrackFrame on at most the first eight tracks in parallel and returns the results in
 * input order; any later tracks are dropped.
 */
package com.lorleto.forte.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun YtAccount.withHeroFrames(tracks: List<Track>): List<Track> = coroutineScope {
    tracks.take(8).map { t -> async { resolveTrackFrame(t) } }.awaitAll() }
