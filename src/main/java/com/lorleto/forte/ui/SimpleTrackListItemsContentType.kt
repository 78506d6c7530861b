/*
 * Index-based content-type lookup that passes the track at each index of items to contentType.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

public class SimpleTrackListItemsContentType(
  private val contentType: (Track) -> Any?,
  private val items: List<Track>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
