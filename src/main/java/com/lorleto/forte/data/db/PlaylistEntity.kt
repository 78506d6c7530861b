package com.lorleto.forte.data.db

/**
 * id defaults to 0 when none is given; createdAt has no default.
 */
data class PlaylistEntity(
    val id: Long = 0,
    val name: String,
    val createdAt: Long,
)
