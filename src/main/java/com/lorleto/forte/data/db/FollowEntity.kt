/*
 * Room row for a followed channel, keyed by its URL; the DAO lists follows sorted by name.
 */
package com.lorleto.forte.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "follows")
data class FollowEntity(
    @PrimaryKey val channelUrl: String,
    val name: String, val avatarUrl: String?, val followedAt: Long
)
