package com.belrator.app.payments

/**
 * What the money was for, with its display name.
 */
enum class PaymentConcept(val displayName: String) {
    /** An ordinary cobro. */
    COBRO("Cobro"),
    /** A passenger's declared advance. */
    ADELANTO("Adelanto"),
    /** A reservation deposit. */
    RESERVA("Seña de reserva");
}
