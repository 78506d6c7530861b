/*
 * Carries one playlist page: title, tracks, and nullable uploader, thumbnail and nextPage values.
 */
package com.lorleto.forte.data

data class PlaylistPage(
    val title: String,
    val uploader: String?,
    val thumbUrl: String?,
    val tracks: List<Track>,
    val nextPage: String?
)
