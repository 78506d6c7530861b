/*
 * Renders the track at index i of items as a TrackRow, deriving its favorite and current flags
 * from its id. The remembered click callback plays it within tracks under title and is rebuilt
 * only when actions, track, tracks or title change.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lorleto.forte.data.Track

@Composable
public fun SimpleTrackListItem(
  items: List<Track>,
  i: Int,
  title: String,
  tracks: List<Track>,
  actions: TrackActions,
  favoriteIds: State<Set<String>>,
  currentTrackId: String?,
  isPlaying: Boolean,
) {
  val t: Track = items[i]
  val onPlay: () -> Unit = remember(actions, t, tracks, title) { { actions.play(t, tracks, title) } }
  TrackRow(
    track = t,
    actions = actions,
    isFavorite = favoriteIds.value.contains(t.id),
    isCurrent = t.id == currentTrackId,
    isPlaying = isPlaying,
    onClick = onPlay,
  )
}
