/*
 * Builds a JSON object holding a favorites array and a playlists array, where each playlist keeps
 * its name and tracks. The object is copied to the clipboard as plain text, and the outcome is
 * reported through app.showMessage.
 */
package com.lorleto.forte.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.toJson
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * Backs up the user's library — favorites and playlists — by putting a JSON copy on the clipboard.
 */
internal suspend fun exportLibraryBackup(app: ForteApp, context: Context) {
    // Any exception thrown while reading the library or building the JSON ends in the single
    // failure message.
    runCatching {
        val backup = JSONObject()
        val favorites = JSONArray()
        // first() takes only the current value of the flow, so the backup is a snapshot and does
        // not wait for later updates.
        app.library.favorites.first().forEach { favorites.put(it.toJson()) }
        backup.put("favorites", favorites)

        val playlists = JSONArray()
        app.library.playlists.first().forEach { playlist ->
            val tracks = JSONArray()
            // Each playlist's tracks come from their own query and are converted with toTrack
            // before being serialized.
            app.library.playlistTracks(playlist.id).first().forEach { tracks.put(it.toTrack().toJson()) }
            // Only the name and tracks are written, so the playlist id is not part of the backup.
            playlists.put(JSONObject().put("name", playlist.name).put("tracks", tracks))
        }
        backup.put("playlists", playlists)

        val clipboard = context.getSystemService(ClipboardManager::class.java)
        clipboard?.setPrimaryClip(ClipData.newPlainText("Soniko library backup", backup.toString()))
        app.showMessage("Library backup copied — keep it somewhere safe.")
    }.onFailure { app.showMessage("Couldn't make the backup.") }
}
