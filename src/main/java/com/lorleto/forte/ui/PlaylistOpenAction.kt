/*
 * No-argument callback that, when invoked, passes the stored playlist's id to onOpenPlaylist.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.db.PlaylistEntity

internal class PlaylistOpenAction(
    @JvmField
    val onOpenPlaylist: Function1<Long, Unit>,
    @JvmField
    val playlist: PlaylistEntity
) : Function0<Unit> {
  override fun invoke() : Unit {
    onOpenPlaylist(playlist.id)
  }
}
