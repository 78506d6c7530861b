package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.browseShelves

/** Fetch the real personalized home shelves and merge them in. */
internal suspend fun loadHomeShelves(
    bid: String,
    homeShelves: MutableState<List<YtAccount.HomeShelf>?>,
) {
    // Any failure is treated as no shelves, leaving the current value untouched.
    val fetched = runCatching { YtAccount.browseShelves(bid) }.getOrNull().orEmpty()
    if (fetched.isNotEmpty()) {
        val existing = homeShelves.value.orEmpty()
        val seen = existing.map { it.title }.toSet()
        // Existing shelves keep their order; only new titles are appended, so repeat calls add no
        // duplicates.
        val fresh = fetched.filter { it.title !in seen }
        if (fresh.isNotEmpty()) homeShelves.value = existing + fresh
    }
}
