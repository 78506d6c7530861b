package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.homeFeed

/** Fetch the real personalized home shelves, up to [maxPages] pages of the feed, and merge each page in. */
internal suspend fun loadHomeShelves(
    maxPages: Int,
    homeShelves: MutableState<List<YtAccount.HomeShelf>?>,
) {
    // Any failure is treated as no further shelves, leaving the current value untouched.
    runCatching {
        homeFeed(maxPages) { fetched ->
            val existing = homeShelves.value.orEmpty()
            val seen = existing.map { it.title }.toSet()
            // Existing shelves keep their order; only new titles are appended, so repeat calls add no
            // duplicates.
            val fresh = fetched.filter { it.title !in seen }
            if (fresh.isNotEmpty()) homeShelves.value = existing + fresh
        }
    }
}
