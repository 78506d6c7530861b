/*
 * Room row for the favorites table, one per video id. The DAO sorts favorites newest first by
 * addedAt, and toTrack drops that field.
 */
package com.lorleto.forte.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorleto.forte.data.Track

@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val videoId: String,
    val title: String, val artist: String, val artistUrl: String?,
    val durationSec: Long, val thumbUrl: String?, val addedAt: Long
) { fun toTrack() = Track(videoId, title, artist, artistUrl, durationSec, thumbUrl) }
