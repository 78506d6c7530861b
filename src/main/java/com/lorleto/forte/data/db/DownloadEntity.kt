/*
 * Room row for the downloads table, keyed by video id, holding the track's metadata plus the local
 * file's path, size, bitrate and download time. toTrack keeps only the metadata.
 */
package com.lorleto.forte.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorleto.forte.data.Track

@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey val videoId: String,
    val title: String, val artist: String, val artistUrl: String?,
    val durationSec: Long, val thumbUrl: String?,
    val filePath: String, val sizeBytes: Long, val bitrateKbps: Int,
    val downloadedAt: Long
) { fun toTrack() = Track(videoId, title, artist, artistUrl, durationSec, thumbUrl) }
