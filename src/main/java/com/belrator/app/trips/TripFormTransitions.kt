package com.belrator.app.trips

/**
 * The positional copy nulls the first four TripFormState properties, in declaration order.
 */
object TripFormTransitions {
    /** Inicia (o reinicia) la definición de un rango: deja en blanco todos los campos del formulario. */
    fun startRangeCreation(current: TripFormState): TripFormState = current.copy(null, null, null, null)
}
