/*
 * Lists the followed artists from the library's follows flow in a lazy column under a back header.
 * It shows an empty message once that flow reports no follows.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp

/** The artists followed on this phone; [onOpen] gets the artist's channel URL. */
@Composable
fun ArtistsListScreen(onOpen: (String) -> Unit, onBack: () -> Unit) {
    // Starts at null, so the empty message waits for the first real emission instead of flashing
    // while loading.
    val follows by ForteApp.instance.library.follows.collectAsState(null)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp + LocalDockClearance.current)) {
        item { BackHeader("Artists", onBack) }
        if (follows?.isEmpty() == true) item { Empty("No artists followed yet", "Follow an artist from their page to find them here.") }
        // Null, meaning not yet loaded, becomes an empty list, so no rows are emitted until data
        // arrives.
        val list = follows.orEmpty()
        // Each item's content comes from ArtistsListItem, given the whole list and the open
        // callback and then invoked with the item scope and index.
        items(list.size) { i -> ArtistsListItem(list, onOpen)(this, i) }
    }
}
