/*
 * Stores one playlist entry in the Room table "playlist_tracks". The row holds a playlistId, a
 * position and its own copy of the track fields. toTrack turns the row back into a Track.
 */
package com.lorleto.forte.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorleto.forte.data.Track

@Entity(tableName = "playlist_tracks")
data class PlaylistTrackEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val rowId: Long = 0,
    val playlistId: Long,
    val videoId: String,
    val title: String,
    val artist: String,
    val artistUrl: String?,
    val durationSec: Long,
    val thumbUrl: String?,
    val position: Int,
) {
    /**
     * Rebuilds a Track from the copied fields: videoId becomes the id, and rowId, playlistId and
     * position are not carried over.
     */
    fun toTrack() = Track(
        id = videoId,
        title = title,
        artist = artist,
        artistUrl = artistUrl,
        durationSec = durationSec,
        thumbUrl = thumbUrl,
    )
}
