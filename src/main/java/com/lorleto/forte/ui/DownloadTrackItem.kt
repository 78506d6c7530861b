package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.Track

/** Row for one track of the downloads list, padded horizontally. */
class DownloadTrackItem(
    @JvmField
    val items: List<Track>,
    @JvmField
    val actions: TrackActions,
    @JvmField
    val currentTrackId: String?,
    @JvmField
    val isPlaying: Boolean,
    @JvmField
    val downloadTracks: List<Track>,
    @JvmField
    val favoriteIds: State<Set<String>>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // index comes from the lazy list and must lie within items.
    val track = items[index]
    Box(modifier = Modifier.padding(horizontal = 16.dp)) {
      // Reading favoriteIds.value here makes this row recompose when favorites change. The
      // play action is remembered against actions, track and downloadTracks, so recompositions
      // reuse one instance until one of those changes.
      TrackRow(
        track = track,
        actions = actions,
        isFavorite = track.id in favoriteIds.value,
        isCurrent = track.id == currentTrackId,
        isPlaying = isPlaying,
        onClick = remember(actions, track, downloadTracks) { PlayDownloadsAction(actions, track, downloadTracks) }
      )
    }
  }
}
