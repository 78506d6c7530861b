/*
 * Fetches the mixed for-you shelves and publishes them to forYouShelves, caching them in LastGood
 * under an explore:foryou key.
 */
package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.LastGood
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.browseShelves

internal suspend fun exploreForYouLoad(
    context: Context,
    cacheKey: String,
    forYouShelves: MutableState<List<YtAccount.HomeShelf>?>,
) {
    val result = runCatching { YtAccount.browseShelves("FEmusic_mixed_for_you") }
    val shelfList = result.getOrNull()
    // A thrown error and an empty list are treated alike. The state and cache keep their previous
    // values.
    if (shelfList != null && shelfList.isNotEmpty()) {
        forYouShelves.value = shelfList
        LastGood.putShelves(context, "explore:foryou:$cacheKey", shelfList)
    }
}
