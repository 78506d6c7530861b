package com.lorleto.forte.playback

/** Repeat modes of the player. */
enum class RepeatMode{
    /** Stop at the end of the queue (no wrap). */
    OFF,
    /** Loop the whole queue (wrap at the end). */
    ALL,
    /** Repeat the current track indefinitely (single-track loop). */
    ONE
}
