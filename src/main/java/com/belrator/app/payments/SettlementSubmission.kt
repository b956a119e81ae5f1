package com.belrator.app.payments

/**
 * @param note opcional y libre; se guarda sin espacios de los extremos.
 * @param atMillis cuándo rindió; 0 = "sin fecha".
 */
data class SettlementSubmission(
    val tripId: String,
    val accountId: String,
    val declaredCash: Long,
    val note: String = "",
    val atMillis: Long = 0L
)
