/*
 * Deletes one playlist through the app library when invoked, then fires onDeleted, which is
 * skipped if deletion throws.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.db.PlaylistEntity

internal class DeletePlaylistTask(
    private val app: ForteApp,
    private val playlist: PlaylistEntity,
    private val onDeleted: () -> Unit,
) {

    suspend operator fun invoke() {
        app.library.deletePlaylist(playlist)
        onDeleted()
    }
}
