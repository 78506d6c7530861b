/*
 * Plays the clicked track within the playlist's current rows, read from rows at click time, with
 * the playlist name, or Playlist, as the title.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.State

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.data.db.PlaylistTrackEntity

internal class UserPlaylistTrackClick(
    private val actions: TrackActions,
    private val track: Track,
    private val playlist: PlaylistEntity?,
    private val rows: State<List<PlaylistTrackEntity>>,
) : () -> Unit {

    override fun invoke() {
        actions.play(track, rows.value.map { it.toTrack() }, playlist?.name ?: "Playlist")
    }
}
