package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * On the downloads page, sums the size of the image cache files; 0 if that fails.
 */
internal suspend fun SettingsScreenLoadImageCache(
    page: MutableState<String>,
    context: Context,
    imageCacheBytes: MutableState<Long?>,
) {
    // Walks the disk only on the downloads page; on other pages the previous value is kept.
    if (page.value == "downloads") {
        // Runs on the IO dispatcher; any exception gives 0, and a missing folder also sums to 0.
        imageCacheBytes.value = withContext(Dispatchers.IO) { runCatching {
            val cacheDir = File(context.cacheDir, "image_cache")
            var total = 0L
            for (f in cacheDir.walkTopDown().filter { it.isFile }) {
                total += f.length()
            }
            total
        }.getOrDefault(0L) }
    }
}
