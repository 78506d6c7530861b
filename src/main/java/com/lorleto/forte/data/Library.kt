/*
 * Wraps the DAO from ForteDb so the app can read favorites, playlists, history, follows and
 * downloads as flows and change them through suspend calls. Most writes stamp the current time
 * with System.currentTimeMillis(). Two artwork passes look up cover URLs through YtAccount or
 * ArtworkResolver for stored tracks. They then write each URL into the history, favorite, playlist
 * and download tables through persistArtwork or persistArtworkUpgrade.
 */
package com.lorleto.forte.data

import android.content.Context

import com.lorleto.forte.data.db.DownloadEntity
import com.lorleto.forte.data.db.FollowEntity
import com.lorleto.forte.data.db.ForteDb
import com.lorleto.forte.data.db.HistoryEntity
import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.data.db.PlaylistTrackEntity
import com.lorleto.forte.data.db.toFavorite
import com.lorleto.forte.data.db.toHistory
import com.lorleto.forte.data.db.toPlaylistTrack

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class Library(context: Context) {
    private val dao = ForteDb.get(context).dao()

    // ---- Favorites ----
    val favorites: Flow<List<Track>> = dao.favorites().map { list -> list.map { it.toTrack() } }
    /**
     * A set lets callers check whether a track is a favorite, and any repeated ids collapse into
     * one entry.
     */
    val favoriteIds: Flow<Set<String>> = dao.favoriteIds().map { it.toSet() }
    suspend fun toggleFavorite(track: Track, isFav: Boolean) {
        // isFav is the state the caller currently shows, so true removes the favorite and false
        // adds it with the current time.
        if (isFav) dao.removeFavorite(track.id) else dao.addFavorite(track.toFavorite(System.currentTimeMillis()))
    }

    // ---- Playlists ----
    val playlists: Flow<List<PlaylistEntity>> = dao.playlists()
    fun playlistTracks(playlistId: Long): Flow<List<PlaylistTrackEntity>> = dao.playlistTracks(playlistId)
    fun playlistCount(playlistId: Long): Flow<Int> = dao.playlistTrackCountFlow(playlistId)
    suspend fun createPlaylist(name: String): Long = dao.createPlaylist(PlaylistEntity(name = name, createdAt = System.currentTimeMillis()))
    suspend fun renamePlaylist(playlist: PlaylistEntity, newName: String) { dao.updatePlaylist(playlist.copy(name = newName)) }
    /**
     * The playlist's track rows are cleared before the playlist row is deleted, so no track rows
     * are left pointing at a missing playlist.
     */
    suspend fun deletePlaylist(playlist: PlaylistEntity) { dao.clearPlaylistTracks(playlist.id); dao.deletePlaylist(playlist) }
    suspend fun addToPlaylist(playlistId: Long, track: Track) {
        // The current count becomes the new track's position, so a playlist holding positions 0, 1
        // and 2 gives the added track position 3.
        val pos = dao.playlistTrackCount(playlistId)
        dao.addPlaylistTrack(track.toPlaylistTrack(playlistId, pos))
    }
    suspend fun removeFromPlaylist(rowId: Long) { dao.removePlaylistTrack(rowId) }

    // ---- History ----
    /** Deduplicated by videoId. */
    val history: Flow<List<Track>> = dao.history().map { list -> list.distinctBy { it.videoId }.map { it.toTrack() } }
    suspend fun recordPlay(track: Track) {
        dao.addHistory(track.toHistory(System.currentTimeMillis()))
        dao.trimHistory()
    }

    // ---- Follows (channels) ----
    val follows: Flow<List<FollowEntity>> = dao.follows()
    suspend fun toggleFollow(channelUrl: String, name: String, avatarUrl: String?, isFollowing: Boolean) {
        // As with favorites, the flag is the current state: true unfollows the channel, false
        // follows it with the current time.
        if (isFollowing) dao.removeFollow(channelUrl)
        else dao.addFollow(FollowEntity(channelUrl, name, avatarUrl, System.currentTimeMillis()))
    }

    // ---- Downloads (offline list of videoId -> local file) ----
    val downloads: Flow<List<DownloadEntity>> = dao.downloads()

    /** Raw history rows, not deduplicated. */
    val historyRows: Flow<List<HistoryEntity>> = dao.historyRows()

    /**
     * Null comes back both when no row exists and when the row's file is gone from disk; in the
     * second case the row itself is left in place.
     */
    suspend fun downloadedFile(videoId: String): String? =
        dao.downloadById(videoId)?.filePath?.takeIf { File(it).exists() }
    /**
     * markDownloaded below reads the file size when it is called, and File.length() gives 0 if
     * nothing is at that path.
     */
    suspend fun registerDownload(entity: DownloadEntity) { dao.addDownload(entity) }
    /** Records a finished download of [track] saved at [path], fetched at [bitrateKbps]. */
    suspend fun markDownloaded(track: Track, path: String, bitrateKbps: Int = 0) = registerDownload(DownloadEntity(
        track.id, track.title, track.artist, track.artistUrl, track.durationSec, track.thumbUrl,
        path, File(path).length(), bitrateKbps, System.currentTimeMillis()))
    suspend fun removeDownload(videoId: String) {
        // The file on disk is deleted before the row is removed, and the result of delete() is
        // ignored.
        dao.downloadById(videoId)?.let { File(it.filePath).delete() }
        dao.removeDownload(videoId)
    }
    // Backfill artwork only for rows that have no thumb yet, capped at 30 per call.
    suspend fun backfillArtwork() {
        // If the query fails, the pass treats it as nothing to backfill.
        val ids = try { dao.missingArtworkIds() } catch (_: Throwable) { emptyList() }
        for (id in ids.take(30)) {
            // Any failed or blank lookup skips that id. The cap of 30 counts ids tried, not ids
            // that got artwork.
            val url = runCatching { YtAccount.trackArtwork(id) }.getOrNull()
                ?.takeIf { it.isNotBlank() } ?: continue
            persistArtwork(id, url)
        }
    }

    suspend fun persistArtwork(videoId: String, url: String) {
        // The first update that throws stops the ones after it, and the error is swallowed.
        runCatching {
            dao.fillHistoryThumb(videoId, url)
            dao.fillFavoriteThumb(videoId, url)
            dao.fillPlaylistThumb(videoId, url)
            dao.fillDownloadThumb(videoId, url)
        }
    }

    /** Unconditionally set the artwork (used by the iTunes upgrade pass). */
    suspend fun persistArtworkUpgrade(videoId: String, url: String) {
        // These set calls write the URL whatever thumb the rows already hold.
        runCatching {
            dao.setHistoryThumb(videoId, url)
            dao.setFavoriteThumb(videoId, url)
            dao.setPlaylistThumb(videoId, url)
            dao.setDownloadThumb(videoId, url)
        }
    }

    /**
     * Replaces history artwork that needs an upgrade with iTunes covers and
     * persists the result to the rows. Capped at 30 upgrades per call.
     */
    suspend fun upgradeHistoryArtwork() {
        // first() takes one snapshot of the history instead of collecting the flow.
        val rows = runCatching { historyRows.first() }.getOrDefault(emptyList())
        var done = 0
        for (row in rows.distinctBy { it.videoId }) {
            // done counts only persisted upgrades, so more than 30 rows may be checked before the
            // loop stops.
            if (done >= 30) break
            val t = row.toTrack()
            if (!ArtworkResolver.needsUpgrade(t.thumbUrl)) continue
            val url = runCatching { ArtworkResolver.itunesCover(t) }.getOrNull()?.takeIf { it.isNotBlank() } ?: continue
            persistArtworkUpgrade(row.videoId, url)
            done++
        }
    }
}
