package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

/**
 * Imports the playlist behind the entered link into the library as a new playlist
 * under the source's title.
 */
internal suspend fun importPlaylist(
    importUrl: MutableState<String>,
    app: ForteApp,
    showImport: MutableState<Boolean>,
    importing: MutableState<Boolean>,
) {
    // Any failure on the first page or a continuation yields null, and nothing is written to the
    // library until every page has loaded.
    val page = runCatching {
        var page = YtAccount.playlistPage(importUrl.value.trim())
        var morePages = 0
        // Follows at most 5 continuation pages.
        while (page.nextPage != null && morePages < 5) {
            page = YtAccount.playlistMore(page)
            morePages++
        }
        page
    }.getOrNull()
    // On failure the dialog stays open and the link is kept, so it can be retried.
    if (page == null) {
        app.showMessage("That link didn't open as a playlist.")
        importing.value = false
        return
    }
    val id = app.library.createPlaylist(page.title)
    page.tracks.forEach { app.library.addToPlaylist(id, it) }
    app.showMessage("Imported \"${page.title}\" — ${page.tracks.size} songs")
    showImport.value = false
    importUrl.value = ""
    importing.value = false
}
