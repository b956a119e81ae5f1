package com.belrator.app.cash

/**
 * Un pase de plata en mano entre dos cuentas del viaje.
 *
 * Quien envía declara que entregó y queda pendiente de confirmación del
 * receptor.
 *
 * @param fromAccountId Quien entrega la plata en mano (emisor).
 * @param toAccountId Quien recibe y confirma.
 * @param kind Para qué se pasó la plata.
 * @param declaredAtMillis Momento de la declaración, epoch millis.
 */
data class CashHandover(
    val id: String,
    val tripId: String,
    val amount: Long,
    val fromAccountId: String,
    val toAccountId: String,
    val kind: CashMovementKind = CashMovementKind.SETTLEMENT,
    val status: CashHandoverStatus = CashHandoverStatus.DECLARED,
    val note: String = "",
    val declaredAtMillis: Long = 0L,
    /** Momento de la confirmación o el rechazo; 0 mientras está pendiente. */
    val resolvedAtMillis: Long = 0L,
    /** Motivo del rechazo, vacío si no hubo rechazo. */
    val rejectionReason: String = "",
) {
    /** Solo las entregas confirmadas cuentan. */
    val counts: Boolean get() = status == CashHandoverStatus.CONFIRMED

    /** Espera al receptor. */
    val awaitsConfirmation: Boolean get() = status == CashHandoverStatus.DECLARED
}
