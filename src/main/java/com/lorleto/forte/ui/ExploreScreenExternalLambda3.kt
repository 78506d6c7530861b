package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.data.YtAccount

/** Builds the explore screen's lazy list content from the captured screen state. */
internal class ExploreScreenExternalLambda3(
    private val onRetry: () -> Unit,
    private val showEmpty: Boolean,
    private val cacheKey: String,
    private val shelves: MutableState<List<YtAccount.HomeShelf>>,
    private val categories: MutableState<List<YtAccount.CategoryShelf>>,
    private val content: (Any?, Any?, Any?) -> Unit,
    private val moodSections: MutableState<List<YtAccount.MoodSection>>,
    private val actions: TrackActions,
    private val label: String,
    private val compact: Boolean,
    private val onTrackClick: (Any?) -> Unit,
    private val listState: State<Any?>,
    private val expanded: MutableState<Any?>,
    private val showError: MutableState<Any?>,
    private val selected: MutableState<Any?>,
) : (LazyListScope) -> Unit {
    /**
     * Passes every captured value, then the list scope last, to exploreScreenLambda. Three
     * MutableState<Any?>, two Strings and two Booleans share types, so a reordered argument list
     * would still compile but swap their meanings.
     */
    override fun invoke(scope: LazyListScope): Unit = exploreScreenLambda(
        onRetry,
        showEmpty,
        cacheKey,
        shelves,
        categories,
        content,
        moodSections,
        actions,
        label,
        compact,
        onTrackClick,
        listState,
        expanded,
        showError,
        selected,
        scope,
    )
}
