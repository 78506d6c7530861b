/*
 * Click callback that removes one playlist row by rowId; invoke returns at once, since the suspend
 * removal runs in a coroutine launched on scope.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.db.PlaylistTrackEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveRowAction(
    private val scope: CoroutineScope,
    private val app: ForteApp,
    private val row: PlaylistTrackEntity,
) : () -> Unit {

    override fun invoke() {
        scope.launch { app.library.removeFromPlaylist(row.rowId) }
    }
}
