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
    PAYMENT("Pago");

    /** 1-based. */
    val number: Int get() = ordinal + 1
}
