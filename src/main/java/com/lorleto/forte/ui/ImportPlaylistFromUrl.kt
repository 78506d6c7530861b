/*
 * Loads a playlist page from the trimmed URL held in importUrl, follows continuation pages, and
 * creates a library playlist from the last page's title and tracks. On success it closes the
 * import dialog state and clears the URL; on a thrown error it shows a message instead.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

suspend fun importPlaylistFromUrl(
    importUrl: MutableState<String>,
    app: ForteApp,
    showImport: MutableState<Boolean>,
    importing: MutableState<Boolean>,
) {
    val result = runCatching {
        var page = YtAccount.playlistPage(importUrl.value.trim())
        // Follow at most five continuation pages.
        var morePages = 0
        while (page.nextPage != null && morePages < 5) {
            page = YtAccount.playlistMore(page)
            morePages++
        }
        page
    }
    result.onSuccess { page ->
        val id = app.library.createPlaylist(page.title)
        page.tracks.forEach { app.library.addToPlaylist(id, it) }
        app.showMessage("Imported \"${page.title}\" — ${page.tracks.size} songs")
        showImport.value = false
        importUrl.value = ""
    }
    result.onFailure { app.showMessage("That link didn't open as a playlist.") }
    // This runs after either result handler, so the in-progress flag is reset whether or not the
    // import worked.
    importing.value = false
}
