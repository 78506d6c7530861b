/*
 * Wraps one play request as a no-argument callback: invoking it asks actions to play track within
 * tracks under title.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

public class SimpleTrackPlayAction(
  private val actions: TrackActions,
  private val track: Track,
  private val tracks: List<Track>,
  private val title: String,
) : Function0<Unit> {
  override fun invoke() {
    actions.play(track, tracks, title)
  }
}
