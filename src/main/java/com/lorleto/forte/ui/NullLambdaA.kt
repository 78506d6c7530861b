package com.lorleto.forte.ui

/** Default content type: none. */
object NullLambdaA : Function1<Any?, Nothing?> {
  /**
   * Every item gets null, so all items share one content type.
   */
  override fun invoke(item: Any?) : Nothing? = null
}
