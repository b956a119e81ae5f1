package com.belrator.app.trips

/**
 * Tipo de contenido por defecto de un elemento de la lista: ninguno.
 */
object TripPassengersItemNoKey : (Any?) -> Any? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
