package com.lorleto.forte.ui

/** Stable key for a list item; delegates to the caller's [key] based on item content. */
class LibraryItemKeyA(
    @JvmField
    val key: Function1<Any?, Any>,
    @JvmField
    val items: List<Any?>
) : Function1<Int, Any> {
  /**
   * index must be a valid position in items, otherwise the lookup throws.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
