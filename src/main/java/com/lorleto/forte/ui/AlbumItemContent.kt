/*
 * Renders one album entry of a lazy list, chosen by index, as an AlbumRow whose tap calls
 * onOpenYtPlaylist with that album.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.lorleto.forte.data.AlbumRef

internal class AlbumItemContent(
    private val items: List<AlbumRef>,
    private val onOpenYtPlaylist: (AlbumRef) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val album = items[index]
        // Keyed on the callback and the album, so the click lambda is rebuilt only when either
        // changes, not on every recomposition.
        val onOpen = remember(onOpenYtPlaylist, album) {
            { onOpenYtPlaylist(album) }
        }
        AlbumRow(
            album = album,
            onClick = onOpen,
        )
    }
}
