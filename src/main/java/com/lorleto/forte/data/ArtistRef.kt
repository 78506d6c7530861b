package com.lorleto.forte.data

/** A minimal artist reference. Only `url` and `name` are required; the rest may be null. */
data class ArtistRef(
    val url: String,
    val name: String,
    val thumbUrl: String? = null,
    val detail: String? = null
)
