/*
 * Draws the "Recent searches" heading in a lazy list item, with spacing above and below and a
 * Clear action.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp

private class RecentSearchesHeader(
    private val app: ForteApp,
    private val recents: MutableState<List<String>>
) {

    @Composable
    fun LazyItemScope.RecentSearchesHeader() {
        Spacer(Modifier.height(20.dp))
        // Clear empties the stored recents and the shared state together, so the list recomposes
        // empty straight away without rereading settings.
        SectionHeader(title = "Recent searches", actionLabel = "Clear", onAction = { app.settings.clearRecents(); recents.value = emptyList() }, modifier = Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(6.dp))
    }

}
