/*
 * Builds the single Room database over the six entity tables and adds conversions from Track into
 * the row types it stores. get uses double-checked locking on a volatile field, so concurrent
 * first calls create only one instance.
 */
package com.lorleto.forte.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lorleto.forte.data.Track

/**
 * Raising the version without a migration triggers the destructive fallback below, which wipes all
 * stored rows.
 */
@Database(
    entities = [FavoriteEntity::class, HistoryEntity::class, FollowEntity::class,
                PlaylistEntity::class, PlaylistTrackEntity::class, DownloadEntity::class],
    version = 4, exportSchema = false
)
abstract class ForteDb : RoomDatabase() {
    abstract fun dao(): ForteDao
    companion object {
        @Volatile private var instance: ForteDb? = null
        fun get(context: Context): ForteDb = instance ?: synchronized(this) {
            // Application context keeps the singleton from holding an Activity. A database of an
            // older schema, which no migration reads, is rebuilt empty rather than failing to open.
            instance ?: Room.databaseBuilder(context.applicationContext, ForteDb::class.java, "forte.db")
                .fallbackToDestructiveMigration()
                .build().also { instance = it }
        }
    }
}

/**
 * now is stored as addedAt, which later drives the newest-first order of favorites.
 */
fun Track.toFavorite(now: Long) = FavoriteEntity(id, title, artist, artistUrl, durationSec, thumbUrl, now)
fun Track.toHistory(now: Long) = HistoryEntity(
    videoId = id, title = title, artist = artist, artistUrl = artistUrl,
    durationSec = durationSec, thumbUrl = thumbUrl, playedAt = now
)
/**
 * The caller supplies position, which playlistTracks sorts by.
 */
fun Track.toPlaylistTrack(playlistId: Long, position: Int) = PlaylistTrackEntity(
    playlistId = playlistId, videoId = id, title = title,
    artist = artist, artistUrl = artistUrl, durationSec = durationSec,
    thumbUrl = thumbUrl, position = position
)
