package com.lorleto.forte.data.db

import com.lorleto.forte.data.Track

/** A single play-history event. */
data class HistoryEntity(
    val rowId: Long = 0,
    val videoId: String,
    val title: String,
    val artist: String,
    val artistUrl: String?,
    val durationSec: Long,
    val thumbUrl: String?,
    val playedAt: Long,
) {
    /**
     * Drops rowId and playedAt, so repeated plays of one video give Tracks with identical fields.
     */
    fun toTrack() = Track(
        videoId = videoId,
        title = title,
        artist = artist,
        artistUrl = artistUrl,
        durationSec = durationSec,
        thumbUrl = thumbUrl,
    )
}
