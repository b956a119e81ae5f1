package com.belrator.app.seatmap

/**
 * Los pasos por los que se vende un pasaje.
 */
enum class SaleStep(val label: String) {
    /**
     * Declaration order is the wizard order; number, next and previous depend on it.
     */
    PASSENGER("Pasajero"),
    TICKET("Pasaje"),
    PAYMENT("Pago"),

    /** Multi-seat sale only: the picked seats, with a way to pick more. Not part of the wizard's
     *  PASSENGER → PAYMENT run; the sale comes back here when picking more seats is cancelled. */
    ADD_SEAT("Asientos");

    /** 1-based. */
    val number: Int get() = ordinal + 1
}
