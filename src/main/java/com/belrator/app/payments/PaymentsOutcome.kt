package com.belrator.app.payments

/**
 * Lo que el estante le devuelve a la UI tras una operación: el nuevo
 * libro de cobros y, si el motor la negó, el motivo tipado.
 */
data class PaymentsOutcome(
    val payments: List<PaymentRecord>,
    val denial: PaymentsDenial? = null,
) {
    /** Verdadero si el motor no negó la operación. */
    val applied: Boolean get() = denial == null
}
