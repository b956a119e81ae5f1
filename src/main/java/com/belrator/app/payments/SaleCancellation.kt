package com.belrator.app.payments

/**
 * El resultado de cancelar una venta entera: se dan de baja sus cobros
 * y se firma un acta de cierre de la butaca, o se niega con un motivo.
 */
sealed interface SaleCancellation {

    /** Venta cancelada y acta firmada. [voidedCount] son los cobros
     *  que se dieron de baja. */
    data class Applied(
        val payments: List<PaymentRecord>,
        val closures: List<SeatAssignmentClosure>,
        val voidedCount: Int,
    ) : SaleCancellation

    /**
     * This carries no ledger, so the caller keeps its payments and closures as they were.
     */
    data class Denied(val reason: SaleCancellationDenial) : SaleCancellation
}
