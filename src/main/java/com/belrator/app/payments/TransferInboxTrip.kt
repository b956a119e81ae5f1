package com.belrator.app.payments

/** Resumen de la bandeja para un viaje: cuántas transferencias están pendientes y cuántas revisadas. */
data class TransferInboxTrip(
    val tripId: String,
    val tripLabel: String,
    val pending: Int,
    val reviewed: Int
) {
    /**
     * Recomputed on every read; 3 pending and 5 reviewed give 8.
     */
    val total: Int get() = pending + reviewed
}
