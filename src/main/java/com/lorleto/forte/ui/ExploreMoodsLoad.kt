/*
 * Fetches mood and genre sections into moodSections and caches them in LastGood under an
 * explore:moods key.
 */
package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.LastGood
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.moodsAndGenres

internal suspend fun exploreMoodsLoad(
    context: Context,
    cacheKey: String,
    moodSections: MutableState<List<YtAccount.MoodSection>?>,
) {
    val result = runCatching { YtAccount.moodsAndGenres() }
    val sections = result.getOrNull()
    // A failure or empty result is ignored silently, keeping earlier sections on screen.
    if (sections != null && sections.isNotEmpty()) {
        moodSections.value = sections
        LastGood.putMoodSections(context, "explore:moods:$cacheKey", sections)
    }
}
