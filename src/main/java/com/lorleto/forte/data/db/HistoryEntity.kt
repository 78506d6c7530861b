/*
 * Stores one play-history event as a row in the Room table "history". It keeps its own copy of the
 * track fields plus playedAt, so toTrack can rebuild a Track later. When rowId is left at 0, Room
 * assigns it.
 */
package com.lorleto.forte.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorleto.forte.data.Track

/** A single play-history event. */
@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val rowId: Long = 0,
    val videoId: String,
    val title: String,
    val artist: String,
    val artistUrl: String?,
    val durationSec: Long,
    val thumbUrl: String?,
    val playedAt: Long,
) {
    /**
     * Rebuilds a Track from the stored copy: videoId becomes the Track id, and rowId and playedAt
     * are dropped.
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
