package com.belrator.app.payments

/** Totales acreditados de un viaje, en efectivo y por transferencia. */
data class SettlementTotals(
    val cashCredited: Long = 0,
    val transferCredited: Long = 0,
    val transferPending: Long = 0,
    val creditedByConcept: Map<PaymentConcept, Long> = emptyMap(),
    val movements: Int = 0
) {
    /**
     * Pending transfers are left out. For example, 500 cash plus 300 credited, with 200 pending,
     * gives 800.
     */
    val credited: Long get() = cashCredited + transferCredited

    fun creditedFor(concept: PaymentConcept): Long = creditedByConcept[concept] ?: 0
}
