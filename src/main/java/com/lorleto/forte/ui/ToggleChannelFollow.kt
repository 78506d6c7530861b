package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

internal suspend fun toggleChannelFollow(
  app: ForteApp,
  channelUrl: String,
  ch: YtAccount.ChannelPage,
  isFollowing: Boolean,
) {
  // The name and avatar come from the loaded channel page.
  app.library.toggleFollow(
    channelUrl,
    ch.name,
    ch.avatarUrl,
    isFollowing,
  )
}
