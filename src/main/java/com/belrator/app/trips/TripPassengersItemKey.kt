package com.belrator.app.trips

/**
 * Clave de un elemento de la lista según su posición.
 */
class TripPassengersItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Each item needs a distinct key; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
