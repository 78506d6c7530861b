package com.lorleto.forte.data

/**
 * A minimal album reference. Only `url` and `title` are required; the rest may be null.
 */
data class AlbumRef(
    val url: String,
    val title: String,
    val artist: String? = null,
    val thumbUrl: String? = null,
    val detail: String? = null
)
