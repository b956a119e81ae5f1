package com.belrator.app.cloud

/** Tipo de ocupación de un asiento en la nube. */
enum class SeatOccupancy(val code: String) {
    /**
     * These codes are the cloud values; changing one breaks matching existing data.
     */
    SALE("VENTA"),
    RESERVATION("RESERVA"),
}
