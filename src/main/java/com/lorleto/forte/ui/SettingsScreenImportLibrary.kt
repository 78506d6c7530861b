/*
 * Reads a JSON backup from the clipboard and merges it into the library: favorites whose id is not
 * already a favorite are added, and each playlist object becomes a new playlist filled with its
 * track objects. Any thrown error, from an empty clipboard or unparseable text to a failing
 * library call, ends the restore and shows one failure message instead of the count, while library
 * changes made before the error are not undone.
 */
package com.lorleto.forte.ui

import android.content.ClipboardManager
import android.content.Context
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.toTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject

// Restores favorites and playlists from a JSON backup on the clipboard,
// inside a coroutine launched in the given scope.
internal fun importLibrary(scope: CoroutineScope, context: Context, app: ForteApp) {
    scope.launch {
        runCatching {
            val clip = (context.getSystemService(ClipboardManager::class.java)
                ?.primaryClip?.getItemAt(0)?.text?.toString())
                ?: error("empty clipboard")
            val root = JSONObject(clip)
            var imported = 0
            // The set is taken once before the loop, so ids added during this loop are not in it,
            // and a backup listing the same id twice passes the check both times.
            val favIds = app.library.favorites.first().map { it.id }.toSet()
            root.optJSONArray("favorites")?.let { favs ->
                for (i in 0 until favs.length()) {
                    // Entries that aren't objects are skipped silently.
                    val t = favs.optJSONObject(i)?.toTrack() ?: continue
                    if (t.id !in favIds) {
                        app.library.toggleFavorite(t, false); imported++
                    }
                }
            }
            root.optJSONArray("playlists")?.let { lists ->
                for (i in 0 until lists.length()) {
                    val pl = lists.optJSONObject(i) ?: continue
                    // A missing or blank name falls back to the default title, and a new playlist
                    // is created on every run, so restoring the same backup twice gives two copies
                    // of each playlist.
                    val id = app.library.createPlaylist(pl.optString("name").ifBlank { "Imported playlist" })
                    pl.optJSONArray("tracks")?.let { tracks ->
                        for (j in 0 until tracks.length()) {
                            val t = tracks.optJSONObject(j)?.toTrack() ?: continue
                            // The count covers favorites and playlist tracks together, so one song
                            // that is both a favorite and in one playlist adds 2.
                            app.library.addToPlaylist(id, t); imported++
                        }
                    }
                }
            }
            app.showMessage("Backup restored — $imported songs brought in.")
        }.onFailure {
            app.showMessage("No Soniko backup found on the clipboard.")
        }
    }
}
