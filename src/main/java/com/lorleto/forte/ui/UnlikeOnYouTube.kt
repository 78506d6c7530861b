package com.lorleto.forte.ui

import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.setLiked

/**
 * Removes the track's like on the YouTube account. On success the track is dropped from the liked ids,
 * otherwise the user is told it failed.
 */
internal suspend fun unlikeOnYouTube(track: Track, app: ForteApp, ytLikedIds: State<Set<String>>) {
    // The liked ids change only after the account call succeeds, so a failure leaves them as they
    // were.
    runCatching { YtAccount.setLiked(track.id, false) }
        .onSuccess { app.ytLikedIds.value = ytLikedIds.value - track.id }
        .onFailure { app.showMessage("Couldn't remove your YouTube like for this song.") }
}
