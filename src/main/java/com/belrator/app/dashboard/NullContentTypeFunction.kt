package com.belrator.app.dashboard

/**
 * `contentType` por defecto de los elementos: siempre null.
 */
object NullContentTypeFunction : (Any?) -> Nothing? {
  /**
   * Ignores its argument, so every item shares the null content type.
   */
  override fun invoke(p1: Any?): Nothing? = null
}
