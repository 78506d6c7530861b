package com.lorleto.forte.data

/**
 * Equality covers every field, so the same url from different engines compares unequal.
 */
data class ResolvedAudio(
    val url: String,
    val format: String,
    /** Bitrate in kbps. */
    val bitrateKbps: Int,
    /** Size in bytes. */
    val sizeBytes: Long,
    /** Which engine resolved this. */
    val engine: String = "Soniko",
    val userAgent: String = "",
    val clientId: String = ""
)
