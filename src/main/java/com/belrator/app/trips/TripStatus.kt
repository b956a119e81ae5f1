package com.belrator.app.trips

/** Estados del viaje siguiendo la secuencia operativa. */
enum class TripStatus(val displayName: String) {
    /**
     * Declaration order follows the operational sequence; reordering changes the ordinals.
     */
    PREPARATION("Preparación"),
    IN_PROGRESS("En viaje"),
    PENDING_SETTLEMENT("Pendiente de rendición"),
    SETTLED("Rendido"),
    APPROVED("Aprobado")
}
