package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.setDisliked

/**
 * Pushes the dislike state of the track to the YouTube account. If that fails, the previous disliked ids
 * are restored and the user is told the change was undone.
 */
internal suspend fun setYouTubeDislike(track: Track, target: Boolean, app: ForteApp, previous: Set<String>) {
    runCatching { YtAccount.setDisliked(track.id, target) }
        .onFailure {
            // The ids are restored only on failure. On success the state set before this call
            // stands.
            app.settings.setDislikedIds(previous)
            app.showMessage("Couldn't update your YouTube dislike — the change was undone.")
        }
}
