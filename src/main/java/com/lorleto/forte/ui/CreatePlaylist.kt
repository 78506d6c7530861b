/*
 * Suspending helper that asks the app's library to create a playlist with the given name.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.ForteApp

suspend fun createPlaylist(app: ForteApp, name: String) { app.library.createPlaylist(name) }
