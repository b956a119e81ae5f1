package com.belrator.app.dashboard

/**
 * Tipo de contenido de un elemento de la lista, buscado por su índice.
 */
class ItemContentTypeFunction(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
  /**
   * An index outside items throws IndexOutOfBoundsException.
   */
  fun invoke(index: Int): Any? = contentType(items[index])
}
