/*
 * Declares the database queries for favorites, history, downloads, follows and playlists, and Room
 * generates their implementation. Reads that return Flow emit again whenever their tables change,
 * while suspend calls run once. Each table has a pair of thumbnail updates: the fill variant
 * writes only where thumbUrl is null or empty, and the set variant overwrites it.
 * missingArtworkIds lists the ids that the fill variants would touch.
 */
package com.lorleto.forte.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao interface ForteDao {
    /**
     * REPLACE makes adding an existing favorite again overwrite its row and refresh addedAt,
     * rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun addFavorite(fav: FavoriteEntity)
    @Query("DELETE FROM favorites WHERE videoId = :id") suspend fun removeFavorite(id: String)
    @Query("SELECT * FROM favorites ORDER BY addedAt DESC") fun favorites(): Flow<List<FavoriteEntity>>
    @Query("SELECT videoId FROM favorites") fun favoriteIds(): Flow<List<String>>

    /**
     * A plain insert means each play adds a new row, so one video can appear many times, and rows
     * are told apart by the id column.
     */
    @Insert suspend fun addHistory(h: HistoryEntity)
    /**
     * Returns the latest 50 plays by time, with repeats included.
     */
    @Query("SELECT * FROM history ORDER BY playedAt DESC LIMIT 50") fun history(): Flow<List<HistoryEntity>>
    /**
     * Reads up to 600 rows, newest id first; trimHistory keeps 500, so this limit leaves room for
     * 100 rows inserted before the next trim.
     */
    @Query("SELECT * FROM history ORDER BY id DESC LIMIT 600")
    fun historyRows(): Flow<List<HistoryEntity>>
    /**
     * Keeps the 500 highest ids and deletes the rest; with 520 rows, the 20 lowest ids go.
     */
    @Query("DELETE FROM history WHERE id NOT IN (SELECT id FROM history ORDER BY id DESC LIMIT 500)")
    suspend fun trimHistory()
    /**
     * Updates every history row of that video, because one video can have many plays, and leaves
     * rows that already have artwork alone.
     */
    @Query("UPDATE history SET thumbUrl = :url WHERE videoId = :id AND (thumbUrl IS NULL OR thumbUrl = '')")
    suspend fun fillHistoryThumb(id: String, url: String)
    @Query("UPDATE history SET thumbUrl = :url WHERE videoId = :id")
    suspend fun setHistoryThumb(id: String, url: String)
    @Query("UPDATE favorites SET thumbUrl = :url WHERE videoId = :id AND (thumbUrl IS NULL OR thumbUrl = '')")
    suspend fun fillFavoriteThumb(id: String, url: String)
    @Query("UPDATE favorites SET thumbUrl = :url WHERE videoId = :id")
    suspend fun setFavoriteThumb(id: String, url: String)
    /**
     * UNION also removes duplicates, so an id that lacks artwork in several tables appears only
     * once.
     */
    @Query("SELECT videoId FROM history WHERE thumbUrl IS NULL OR thumbUrl = '' UNION SELECT videoId FROM favorites WHERE thumbUrl IS NULL OR thumbUrl = '' UNION SELECT videoId FROM downloads WHERE thumbUrl IS NULL OR thumbUrl = '' UNION SELECT videoId FROM playlist_tracks WHERE thumbUrl IS NULL OR thumbUrl = ''")
    suspend fun missingArtworkIds(): List<String>

    /**
     * There is no conflict strategy, so inserting a videoId already in downloads fails on the
     * primary key; a repeat download needs removeDownload first.
     */
    @Insert suspend fun addDownload(d: DownloadEntity)
    @Query("DELETE FROM downloads WHERE videoId = :id") suspend fun removeDownload(id: String)
    @Query("SELECT * FROM downloads ORDER BY downloadedAt DESC") fun downloads(): Flow<List<DownloadEntity>>
    /**
     * Returns null when the video has no download row.
     */
    @Query("SELECT * FROM downloads WHERE videoId = :id") suspend fun downloadById(id: String): DownloadEntity?
    @Query("UPDATE downloads SET thumbUrl = :url WHERE videoId = :id AND (thumbUrl IS NULL OR thumbUrl = '')")
    suspend fun fillDownloadThumb(id: String, url: String)
    @Query("UPDATE downloads SET thumbUrl = :url WHERE videoId = :id")
    suspend fun setDownloadThumb(id: String, url: String)

    /**
     * REPLACE lets following a channel again update its name and avatar.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun addFollow(f: FollowEntity)
    @Query("DELETE FROM follows WHERE channelUrl = :url") suspend fun removeFollow(url: String)
    @Query("SELECT * FROM follows ORDER BY name") fun follows(): Flow<List<FollowEntity>>

    /**
     * Returns the new row id, which toPlaylistTrack takes as playlistId.
     */
    @Insert suspend fun createPlaylist(p: PlaylistEntity): Long
    @Update suspend fun updatePlaylist(p: PlaylistEntity)
    @Delete suspend fun deletePlaylist(p: PlaylistEntity)
    @Query("SELECT * FROM playlists ORDER BY createdAt") fun playlists(): Flow<List<PlaylistEntity>>
    @Insert suspend fun addPlaylistTrack(t: PlaylistTrackEntity)
    /**
     * Deletes by row id, not video id, so only one copy of a track that repeats in a playlist is
     * removed.
     */
    @Query("DELETE FROM playlist_tracks WHERE id = :rowId") suspend fun removePlaylistTrack(rowId: Long)
    @Query("DELETE FROM playlist_tracks WHERE playlistId = :pid") suspend fun clearPlaylistTracks(pid: Long)
    /**
     * Rows are ordered by their stored position field, not by insertion order.
     */
    @Query("SELECT * FROM playlist_tracks WHERE playlistId = :pid ORDER BY position") fun playlistTracks(pid: Long): Flow<List<PlaylistTrackEntity>>
    /**
     * This Flow form emits the count again on every change, while the suspend form below reads it
     * once.
     */
    @Query("SELECT COUNT(*) FROM playlist_tracks WHERE playlistId = :pid") fun playlistTrackCountFlow(pid: Long): Flow<Int>
    @Query("SELECT COUNT(*) FROM playlist_tracks WHERE playlistId = :pid") suspend fun playlistTrackCount(pid: Long): Int
    @Query("UPDATE playlist_tracks SET thumbUrl = :url WHERE videoId = :id AND (thumbUrl IS NULL OR thumbUrl = '')")
    suspend fun fillPlaylistThumb(id: String, url: String)
    @Query("UPDATE playlist_tracks SET thumbUrl = :url WHERE videoId = :id")
    suspend fun setPlaylistThumb(id: String, url: String)
}
