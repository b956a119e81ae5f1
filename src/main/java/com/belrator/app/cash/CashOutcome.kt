package com.belrator.app.cash

/** Resultado de una operación del motor: la lista resultante y el rechazo, si lo hubo. */
data class CashOutcome(
    val handovers: List<CashHandover>,
    val denial: CashDenial? = null,
) {
    /** true cuando la operación no fue rechazada. */
    val applied: Boolean get() = denial == null
}
