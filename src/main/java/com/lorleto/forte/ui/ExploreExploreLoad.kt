/*
 * Loads the explore page and shows its shelves and categories in the given states, saving each
 * non-empty list to LastGood under a key that includes cacheKey. An empty list leaves its state
 * and cache untouched.
 */
package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.LastGood
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.explorePage

internal suspend fun exploreLoad(
    context: Context,
    cacheKey: String,
    shelves: MutableState<List<YtAccount.HomeShelf>?>,
    categories: MutableState<List<YtAccount.CategoryShelf>?>,
    moodSections: MutableState<List<YtAccount.MoodSection>?>,
    failed: MutableState<Boolean>,
) {
    val result = runCatching { YtAccount.explorePage() }
    val page = result.getOrNull()
    val failure = result.exceptionOrNull()
    if (page != null) {
        if (page.shelves.isNotEmpty()) {
            shelves.value = page.shelves
            LastGood.putShelves(context, "explore:shelves:$cacheKey", page.shelves)
        }
        if (page.categories.isNotEmpty()) {
            categories.value = page.categories
            // Categories are stored as mood sections built from each category's title and items,
            // under an explore:categories key.
            val fallbackMoods = page.categories.map { category ->
                YtAccount.MoodSection(category.title, category.items)
            }
            LastGood.putMoodSections(context, "explore:categories:$cacheKey", fallbackMoods)
        }
    }
    // The error flag is raised only if the fetch threw and none of the three states holds content.
    // Content already shown, including moods set by exploreMoodsLoad, keeps the error hidden.
    if (failure != null && shelves.value == null && categories.value == null &&
        moodSections.value == null
    ) {
        failed.value = true
    }
}
