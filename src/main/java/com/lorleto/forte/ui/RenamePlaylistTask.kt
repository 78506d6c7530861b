/*
 * Renames the given playlist to name through the app library; callers must invoke it from a
 * coroutine.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.db.PlaylistEntity

internal class RenamePlaylistTask(
    private val app: ForteApp,
    private val playlist: PlaylistEntity,
    private val name: String,
) {

    suspend operator fun invoke() {
        app.library.renamePlaylist(playlist, name)
    }
}
