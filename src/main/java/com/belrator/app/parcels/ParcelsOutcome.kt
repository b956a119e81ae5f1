package com.belrator.app.parcels

/**
 * Resultado de un comando de encomiendas. `applied=false` = rechazo, con la
 * lista sin cambios y el motivo en `denial`.
 */
data class ParcelsOutcome(
    val parcels: List<TripParcel>,
    val denial: ParcelDenial? = null,
) {
    /**
     * A command counts as applied exactly when no denial reason is set.
     */
    val applied: Boolean get() = denial == null
}
