package com.lorleto.forte.data

/**
 * One song or video, as every list, the queue and the database rows carry it. [viewCount] is -1 when
 * unknown.
 */
data class Track(
    val id: String,
    val title: String,
    val artist: String,
    val artistUrl: String?,
    val durationSec: Long,
    val thumbUrl: String?,
    val viewCount: Long = -1,
) {
    /** The track's page on YouTube Music. */
    val url: String get() = "${YtAccount.ORIGIN}/watch?v=$id"
}
