/*
 * Index-based key lookup that applies key to the track at each index.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

public class SimpleTrackListItemsKey(
  private val key: (Track) -> Any,
  private val items: List<Track>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
