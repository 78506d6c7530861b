package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorleto.forte.data.db.PlaylistEntity

/** Playlist entry of the library list; opens the playlist on click. */
class LibraryItemsDefault16(
    private val items: List<PlaylistEntity>,
    private val onOpenPlaylist: (PlaylistEntity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must index into items; the click handler captures this row's playlist rather than the
        // index.
        val playlist = items[i]
        PlaylistRow(playlist) { onOpenPlaylist(playlist) }
    }
}
