package com.belrator.app.trips

/**
 * El registro de una transición de estado de un viaje: de qué estado a cuál,
 * quién la pidió y por qué.
 *
 * [bySupport] marca si el cambio lo hizo soporte.
 */
data class TripStatusChange(
    val tripId: String,
    val from: TripStatus,
    val to: TripStatus,
    val actorAccountId: String,
    val reason: String = "",
    val atMillis: Long = 0,
    val bySupport: Boolean = false,
) {
    /** Reabrir y devolver mueven hacia atrás en el ciclo del viaje. */
    val isReopening: Boolean
        get() = TripLifecycle.orderOf(to) < TripLifecycle.orderOf(from)
}
