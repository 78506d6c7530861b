/*
 * Toggles a track's favorite by handing it and its prior state to the app library.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track

internal suspend fun forteRootToggleFavorite(app: ForteApp, track: Track, wasFav: Boolean) {
  app.library.toggleFavorite(track, wasFav)
}
