/*
 * Renders the home hero section as a spacer, a header, a paged track row and a closing spacer. The
 * heroFromCharts flag chooses the mode. In chart mode the header shows the chart label, or the
 * picked region's name while that label is null, the section is tagged "Top charts" and a rank
 * function is passed. Otherwise heroOrigin serves as both header and section tag, and rank is
 * null. The fields hold state objects, so their current values are read each time the section
 * composes.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.Region
import com.lorleto.forte.data.Track

internal class HeroSectionContent(
    private val heroFromCharts: Boolean,
    private val pickedRegion: Region,
    private val heroOrigin: String,
    private val chartPagerTracks: List<Track>,
    private val chartPagerQueue: List<Track>,
    private val actions: TrackActions,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val chartsLabel: MutableState<String?>,
    private val favoriteIds: State<Set<String>>,
    private val charts: MutableState<List<Track>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(16.dp))
        val headerTitle = if (heroFromCharts) {
            "Top Songs — ${chartsLabel.value ?: pickedRegion.name}"
        } else {
            heroOrigin
        }
        HomeSectionHeader(headerTitle)
        val chartsSection = if (heroFromCharts) "Top charts" else heroOrigin
        val favorites = favoriteIds.value
        // 1-based chart position of a track, 0 when it is not in the charts
        val rank = if (heroFromCharts) {
            // The lambda is remembered across recompositions but reads charts.value on every call,
            // so ranks follow the latest chart list. For example, a track at index 2 gets rank 3.
            remember {
                { track: Track ->
                    val list = charts.value ?: emptyList()
                    list.indexOfFirst { chartTrack -> chartTrack.id == track.id } + 1
                }
            }
        } else {
            null
        }
        HomeTrackPager(
            chartPagerTracks,
            chartPagerQueue,
            chartsSection,
            actions,
            favorites,
            currentTrackId,
            isPlaying,
            rank,
        )
        Spacer(Modifier.height(10.dp))
    }
}
