/*
 * Draws a "Browse" block of category cards in a lazy list item, laid out as a two-column grid from
 * Categories. Tapping a card passes that category's title and query to the onOpenMix callback
 * given at construction. The section keeps no state of its own.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("FunctionName")
internal class BrowseSection(
    private val onOpenMix: (title: String, query: String) -> Unit
) {

    @Composable
    fun LazyItemScope.BrowseSection() {
        Spacer(Modifier.height(20.dp))
        SectionHeader(title = "Browse",
            modifier = Modifier.padding(horizontal = 20.dp)
        )
        Spacer(Modifier.height(12.dp))
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Two cards per row; each category destructures into title and query for onOpenMix.
            Categories.chunked(2).forEach { pair ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    pair.forEach { (title, query) -> MoodCard(title, null, null, Modifier.weight(1f)) { onOpenMix(title, query) } }
                    // An odd-sized last row gets a weighted spacer next to its lone card, so that
                    // card keeps half the width instead of stretching across the row.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Each entry pairs a card title with the query sent to onOpenMix. List order sets grid order, so
 * the eight entries make four rows, with Pop and Hip-Hop first.
 */
val Categories = listOf(
    "Pop" to "pop hits", "Hip-Hop" to "hip hop hits", "Desi" to "desi hits",
    "Rock" to "rock classics", "Lo-fi" to "lofi beats", "Jazz" to "jazz essentials",
    "Classical" to "classical essentials", "R&B" to "rnb hits",
)
