/*
 * Renders the playlist at index i of items as a PlaylistRow. The open callback is remembered on
 * the handler and playlist, so it is rebuilt only when either changes.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorleto.forte.data.db.PlaylistEntity

@Composable
public fun PlaylistsListItem(
  items: List<PlaylistEntity>,
  i: Int,
  onOpenPlaylist: (PlaylistEntity) -> Unit,
) {
  val playlist: PlaylistEntity = items[i]
  val onOpen: () -> Unit = remember(onOpenPlaylist, playlist) { { onOpenPlaylist(playlist) } }
  PlaylistRow(
    playlist = playlist,
    onOpen = onOpen,
  )
}
