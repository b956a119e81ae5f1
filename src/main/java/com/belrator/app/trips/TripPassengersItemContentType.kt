package com.belrator.app.trips

/**
 * Tipo de contenido de un elemento de la lista según su posición.
 */
class TripPassengersItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The lambda receives the item at index, never the index itself.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
