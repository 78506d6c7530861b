/*
 * Renders the album at a given index of a lazy search list as an AlbumRow, and hands that album to
 * onOpenYtPlaylist when the row is clicked.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorleto.forte.data.AlbumRef

private class SearchScreenAlbumItem(
    private val items: List<AlbumRef>,
    private val onOpenYtPlaylist: (AlbumRef) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws, so callers must pass one below items.size.
        val album = items[index]
        AlbumRow(
            album = album,
            onClick = remember(onOpenYtPlaylist, album) { { onOpenYtPlaylist(album) } },
        )
    }
}
