package com.lorleto.forte.data.db

import com.lorleto.forte.data.Track

/**
 * A track copied into playlist playlistId at slot position.
 */
data class PlaylistTrackEntity(
    val rowId: Long = 0,
    val playlistId: Long,
    val videoId: String,
    val title: String,
    val artist: String,
    val artistUrl: String?,
    val durationSec: Long,
    val thumbUrl: String?,
    val position: Int,
) {
    /**
     * Drops rowId, playlistId and position, so the Track loses its playlist and slot.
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
