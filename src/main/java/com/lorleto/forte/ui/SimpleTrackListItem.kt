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
  // Reading favoriteIds.value here makes this item recompose when the favourites set changes.
  val liked: Boolean = (favoriteIds.value.contains(t.id))
  val playing: Boolean = (t.id == currentTrackId)
  // Keyed on all captured values, so a changed queue or title gives a fresh lambda.
  val onPlay: () -> Unit = remember(actions, t, tracks, title) { { actions.play(t, tracks, title) } }
  TrackRow(
    track = t,
    actions = actions,
    isFavorite = liked,
    isCurrent = playing,
    isPlaying = isPlaying,
    onClick = onPlay,
  )
}
