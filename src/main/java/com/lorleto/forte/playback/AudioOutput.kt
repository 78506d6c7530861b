/*
 * Immutable value holding an audio output's id, name and kind.
 */
package com.lorleto.forte.playback

/**
 * As a data class, equality compares all three fields.
 */
data class AudioOutput(
    val id: Int,
    val name: String,
    val kind: String,
)
