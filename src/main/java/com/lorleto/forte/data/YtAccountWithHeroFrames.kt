package com.lorleto.forte.data

/**
 * The track with artwork resolved to its maxres video frame, or the
 * track unchanged when none resolves.
 */
internal suspend fun YtAccount.resolveTrackFrame(track: Track): Track {
    // A null from the resolver means no frame, so the input is returned unchanged.
    return ArtworkResolver.maxresFrame(track) ?: track
}
