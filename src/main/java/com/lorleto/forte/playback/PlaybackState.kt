package com.lorleto.forte.playback

import com.lorleto.forte.data.Track

/** Everything the UI, the service and the widget show about the player. */
data class PlaybackState(
    val queue: List<Track> = emptyList(),
    val index: Int = 0,
    val playing: Boolean = false,
    val buffering: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val message: String? = null,
    val radio: Boolean = false,
    val origin: String? = null,
    val shuffle: Boolean = false,
    val repeat: RepeatMode = RepeatMode.OFF,
    val sleepEndsAtMs: Long = 0L,
    val sleepAtTrackEnd: Boolean = false,
    val speed: Float = 1f,
    val outputName: String? = null,
    val streamInfo: String? = null,
) {
    /** The queue entry at [index], or null when the queue is empty. */
    val current: Track? get() = queue.getOrNull(index)
}
