package com.lorleto.forte.data

/**
 * nextPage is typed Any?, so the compiler checks nothing about its contents.
 */
data class PlaylistPage(
    val title: String,
    val uploader: String?,
    val thumbUrl: String?,
    val tracks: List<Track>,
    val nextPage: Any?
)
