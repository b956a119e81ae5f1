package com.belrator.app.payments

/**
 * Los gastos del cobrador, separados en efectivo y transferencia.
 */
data class SettlementExpenses(
    val cash: Long = 0,
    val transfer: Long = 0,
) {
    /**
     * Recomputed on each read, e.g. cash 2000 and transfer 500 give 2500.
     */
    val total: Long get() = cash + transfer
}
