package com.belrator.app.expenses

/** Clave del ítem que está en la posición dada. */
internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * index must be within items, or this throws. key must return a non-null value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
