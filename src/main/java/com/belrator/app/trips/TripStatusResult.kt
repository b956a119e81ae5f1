package com.belrator.app.trips

/**
 * El resultado de pedir una transición. Aplicar o denegar son los dos brazos:
 * no hay tercer camino silencioso.
 */
sealed interface TripStatusResult {

    /** Aplicada: el viaje nuevo y su registro. */
    data class Applied(
        val trip: Trip,
        val change: TripStatusChange,
    ) : TripStatusResult

    /** Denegada, con su causa. */
    data class Denied(val reason: TripStatusDenial) : TripStatusResult
}
