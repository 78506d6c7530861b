/*
 * Waits six seconds, then checks the shelves just once. Only if they are still null or empty does
 * it search and install a single fallback shelf.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.searchSongs
import kotlinx.coroutines.delay

/** If the live home shelves haven't appeared within ~6s, show a real fallback. */
internal suspend fun watchdogTopHits(homeShelves: MutableState<List<YtAccount.HomeShelf>?>) {
    delay(6_000L)
    val current = homeShelves.value
    if (current.isNullOrEmpty()) {
        // A failed or empty search leaves the shelves as they were.
        val songs = runCatching { ForteEngine.searchSongs("top hits").first }.getOrNull().orEmpty()
        if (songs.isNotEmpty()) {
            homeShelves.value = listOf(YtAccount.HomeShelf("Top hits", songs))
        }
    }
}
