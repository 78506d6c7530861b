/*
 * Builds the lazy list of playlist destinations for one track: local playlists first, then a row
 * for creating a local playlist, and, only when signed in, a section header followed by YouTube
 * Music rows. The same mutable state holders for the picker target and the create targets go to
 * every row builder, so all rows share them.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.db.PlaylistEntity

import kotlinx.coroutines.CoroutineScope

internal class ForteRootPlaylistPicker(
  private val playlists: State<List<PlaylistEntity>>,
  private val scope: CoroutineScope,
  private val app: ForteApp,
  private val track: Track,
  private val signedIn: Boolean,
  private val ytPlaylists: MutableState<List<YtAccount.AccountPlaylist>?>,
  private val playlistPickerTrack: MutableState<Track?>,
  private val creatingForTrack: MutableState<Track?>,
  private val creatingYtForTrack: MutableState<Track?>,
) {
  @Composable
  fun Content() = LazyColumn {
    // Reading the state inside the list content ties the list to it, so the rows are rebuilt when
    // the local playlists change.
    val mine = playlists.value

    items(mine.size) { i -> ForteRootPlaylistItem(mine, scope, app, track, playlistPickerTrack)(this, i) }

    // Create-a-new-playlist row (local)
    item {
      ForteRootCreatePlaylistRow(track, creatingForTrack, playlistPickerTrack)
    }

    if (signedIn) {
      item { ForteRootSectionHeader() }
      val yt = ytPlaylists.value
      // While the YouTube list is null, a single empty row stands in for it and the YouTube create
      // row is left out.
      if (yt == null) {
        item { ForteRootYtEmptyRow() }
      } else {
        items(yt.size) { i -> ForteRootYtPlaylistItem(yt, scope, track, app, playlistPickerTrack)(this, i) }

        // Create-a-new-playlist row (YouTube Music)
        item {
          ForteRootCreateYtPlaylistRow(track, creatingYtForTrack, playlistPickerTrack)
        }
      }
    }
  }
}
