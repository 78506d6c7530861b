/*
 * Turns a per-playlist key function into an index-based one by reading items at that index.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.db.PlaylistEntity

public class PlaylistsListItemsKey(
  private val key: (PlaylistEntity) -> Any,
  private val items: List<PlaylistEntity>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
