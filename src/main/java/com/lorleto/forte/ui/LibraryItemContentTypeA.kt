package com.lorleto.forte.ui

/** Content type for a list item; delegates to the caller's [contentType] based on item content. */
class LibraryItemContentTypeA(
    @JvmField
    val contentType: Function1<Any?, Any?>,
    @JvmField
    val items: List<Any?>
) : Function1<Int, Any?> {
  /**
   * index must lie within items; the caller's function may return null.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
