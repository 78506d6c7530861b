package com.lorleto.forte.ui

// Default content type for list items: none.
object SimpleTrackListItemsDefaultKey : (Any?) -> Nothing? {
  /**
   * Ignores the item, so every item shares the null type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
