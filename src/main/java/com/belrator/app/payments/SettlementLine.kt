package com.belrator.app.payments

/**
 * Una línea de la liquidación del viaje para una cuenta.
 *
 * `cashToHandOver` puede ser negativo cuando los gastos en efectivo superan lo cobrado.
 */
data class SettlementLine(
    val accountId: String,
    /** Totales de la venta del turismo. */
    val totals: SettlementTotals,
    /** Gastos de la cuenta. */
    val expenses: SettlementExpenses = SettlementExpenses(),
    /** Totales de los envíos, aparte de los del turismo. */
    val parcels: SettlementTotals = SettlementTotals(),
) {
    /**
     * Worked example: 5000 cash credited plus 2000 from parcels, minus 8000 cash expenses, gives
     * -1000.
     */
    val cashToHandOver: Long
        get() = totals.cashCredited + parcels.cashCredited - expenses.cash
}
