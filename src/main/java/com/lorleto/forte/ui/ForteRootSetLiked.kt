/*
 * Sends a like or unlike for a track to the YouTube account and catches any error. On success it
 * updates the app's liked-id set; on failure it shows a message.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.State

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.setLiked

internal suspend fun forteRootSetLiked(
    app: ForteApp,
    track: Track,
    nowLiked: Boolean,
    ytLikedIds: State<Set<String>>,
) {
  val result = runCatching { YtAccount.setLiked(track.id, nowLiked) }
  if (result.isSuccess) {
    // The new set is built from the passed-in state, not from app.ytLikedIds. Adding an id already
    // present, or removing an absent one, leaves the set unchanged.
    app.ytLikedIds.value = if (nowLiked) ytLikedIds.value + track.id else ytLikedIds.value - track.id
  }
  if (result.exceptionOrNull() != null) {
    app.showMessage("Couldn't update your YouTube like — it's saved on this phone only.")
  }
}
