/*
 * Suspends until the app's library has created a playlist named by the caller.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp

suspend fun createNamedPlaylist(app: ForteApp, name: String) {
  app.library.createPlaylist(name)
}
