/*
 * Shows the artwork cache size and clears the cache on tap. A null size from imageCacheBytes shows
 * an ellipsis until the caller supplies a byte count. The click empties cacheDir/image_cache on
 * the IO dispatcher.
 */
package com.lorleto.forte.ui

import android.content.Context

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.formatBytes

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Artwork-cache row: how much cover art is cached, tap to clear it.
@Composable
fun imageCacheRow(scope: CoroutineScope, context: Context, app: ForteApp, imageCacheBytes: MutableState<Long?>) {
    val bytes = imageCacheBytes.value
    val sizeLabel = bytes?.let { formatBytes(it) } ?: "…"
    // Any deletion error is swallowed, and the size still drops to 0. The message is posted at
    // once, before the background delete finishes.
    val onClick = remember(scope, context, app) {
        { scope.launch(Dispatchers.IO) { try { File(context.cacheDir, "image_cache").deleteRecursively() } catch (_: Throwable) {}; imageCacheBytes.value = 0L }; app.showMessage("Artwork cache cleared — covers reload as you browse.") }
    }
    SettingsRow(Icons.Default.Image, "Artwork cache", "Cover images Soniko keeps for fast loading", sizeLabel, onClick)
}
