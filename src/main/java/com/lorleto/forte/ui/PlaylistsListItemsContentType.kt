/*
 * Turns a per-playlist content-type function into an index-based one by reading items at that
 * index.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.db.PlaylistEntity

public class PlaylistsListItemsContentType(
  private val contentType: (PlaylistEntity) -> Any?,
  private val items: List<PlaylistEntity>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
