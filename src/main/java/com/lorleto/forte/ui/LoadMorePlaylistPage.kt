package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState

import com.lorleto.forte.data.PlaylistPage
import com.lorleto.forte.data.YtAccount

/**
 * pageState must already hold a page; a null one throws inside runCatching and counts as a
 * failure.
 */
internal suspend fun loadMorePlaylistPage(
    pageState: MutableState<PlaylistPage?>,
    loadingMore: MutableState<Boolean>,
) {
    // On failure the current page is kept; the loading flag is cleared either way.
    runCatching { YtAccount.playlistMore(pageState.value!!) }
        .onSuccess { pageState.value = it }
    loadingMore.value = false
}
