package com.belrator.app.dashboard

/**
 * Clave de un elemento de la lista, buscado por su índice.
 */
class ItemKeyFunction(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Any?) -> Any {
  /**
   * A non-Number argument throws ClassCastException; fractional numbers are truncated by toInt.
   */
  override fun invoke(p1: Any?): Any = invoke((p1 as Number).toInt())
  fun invoke(index: Int): Any = key(items[index])
}
