package com.belrator.app.expenses

/**
 * Tipo de contenido del ítem que está en la posición dada.
 */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be within items, or this throws. A null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
