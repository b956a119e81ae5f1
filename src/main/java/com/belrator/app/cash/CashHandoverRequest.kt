package com.belrator.app.cash

/**
 * Lo que el emisor declara entregar.
 *
 * El receptor lo elige quien entrega; el ledger decide al declarar
 * ([CashLedger.declare]) si la entrega se aplica.
 */
data class CashHandoverRequest(
    val tripId: String,
    val amount: Long,
    val fromAccountId: String,
    val toAccountId: String,
    val kind: CashMovementKind = CashMovementKind.SETTLEMENT,
    val note: String = "",
)
