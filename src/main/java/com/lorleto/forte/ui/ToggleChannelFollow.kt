/*
 * Forwards a follow toggle to the app library, passing the channel URL, name, avatar and current
 * following flag.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

internal suspend fun toggleChannelFollow(
  app: ForteApp,
  channelUrl: String,
  channel: YtAccount.ChannelPage,
  isFollowing: Boolean,
) {
  app.library.toggleFollow(
    channelUrl,
    channel.name,
    channel.avatarUrl,
    isFollowing,
  )
}
