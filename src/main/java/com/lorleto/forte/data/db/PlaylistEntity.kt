/*
 * Room row for a named playlist in the table "playlists", with a createdAt value; id is assigned
 * by Room when left at 0.
 */
package com.lorleto.forte.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val createdAt: Long,
)
