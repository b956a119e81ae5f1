package com.belrator.app.payments

import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Cálculos de la caja sobre una lista de [PaymentRecord] ya cargada.
 */
object PaymentLedger {

    /** Los movimientos de un viaje. Nada externo a lo cargado. */
    fun forTrip(payments: List<PaymentRecord>, tripId: String): List<PaymentRecord> =
        payments.filter { it.tripId == tripId }

    /**
     * Both trip and key must match: the same seat key in another trip is a different seat.
     */
    fun forSeat(payments: List<PaymentRecord>, tripId: String, seatKey: SeatAssignmentKey): List<PaymentRecord> =
        payments.filter { it.tripId == tripId && it.seatKey == seatKey }

    /**
     * Ids de cobro que tienen alguna reversión, en **cualquier** status. Un movimiento revertido
     * no suma al saldo.
     */
    fun reversedPaymentIds(payments: List<PaymentRecord>): Set<String> =
        payments.filter { it.isReversal }.map { it.reversalOfPaymentId }.toSet()

    /**
     * True even when the reversal is pending or rejected, since the reversed set ignores status.
     */
    fun isReversed(payments: List<PaymentRecord>, paymentId: String): Boolean =
        paymentId in reversedPaymentIds(payments)

    /** Los movimientos **vigentes**: sin reversiones ni revertidos. */
    fun effective(payments: List<PaymentRecord>): List<PaymentRecord> {
        // Built once so the filter below does not rescan the list for every record.
        val reversed = reversedPaymentIds(payments)
        // Drops both sides of a reversal: the reversal record and the payment it cancels.
        return payments.filter { !it.isReversal && it.id !in reversed }
    }

    /**
     * Lo que el cliente **tiene pagado de verdad**, en pesos: solo cobros vigentes confirmados.
     */
    fun creditedAmount(payments: List<PaymentRecord>): Long =
        effective(payments).filter { it.credits }.sumOf { it.amount }

    /** Lo que está registrado pero todavía no entró a la cuenta. */
    fun pendingAmount(payments: List<PaymentRecord>): Long =
        effective(payments).filter { it.awaitsVerification }.sumOf { it.amount }

    /**
     * Registra un cobro. Rechaza —sin escribir— con un motivo cerrado.
     *
     * El acceso **no** se decide acá: llega como [canCollectPayments].
     */
    fun register(
        payments: List<PaymentRecord>,
        request: PaymentRequest,
        canCollectPayments: Boolean,
        creditableBalance: Long,
        allowOverpayment: Boolean = false
    ): PaymentRegistration {
        // Authorization is checked first, so an unauthorized caller gets NOT_AUTHORIZED even for
        // an invalid amount.
        if (!canCollectPayments) return PaymentRegistration.Denied(PaymentDenialReason.NOT_AUTHORIZED)
        // Zero is rejected as well as negatives.
        if (request.amount <= 0) return PaymentRegistration.Denied(PaymentDenialReason.INVALID_AMOUNT)
        // Rechazo, no clamp: un monto mayor al saldo solo pasa si el llamador lo permite.
        if (request.amount > creditableBalance && !allowOverpayment) {
            // With a balance of 0, any positive amount lands here unless overpayment is allowed.
            return PaymentRegistration.Denied(PaymentDenialReason.EXCEEDS_BALANCE)
        }
        // The amount is stored as requested, even above the balance when overpayment is allowed.
        val record = PaymentRecord(
            id = request.id,
            tripId = request.tripId,
            seatKey = request.seatKey,
            amount = request.amount,
            method = request.method,
            status = statusFor(request.method),
            concept = request.concept,
            reference = if (request.method == PaymentMethod.TRANSFERENCIA) request.reference.trim() else "",
            registeredByAccountId = request.registeredByAccountId,
            receiptId = request.receiptId,
            atMillis = request.atMillis
        )
        // Returns a new list with the record appended; the input list is left as it was.
        return PaymentRegistration.Accepted(payments + record, record)
    }

    /**
     * Efectivo entra de una; la transferencia queda a verificar. [PaymentStatus.REJECTED] no se
     * asigna al registrar.
     */
    private fun statusFor(method: PaymentMethod): PaymentStatus = when (method) {
        // The `when` has no else, so a new payment method will not compile until it gets a status
        // here.
        PaymentMethod.EFECTIVO -> PaymentStatus.CONFIRMED
        PaymentMethod.TRANSFERENCIA -> PaymentStatus.PENDING_VERIFICATION
    }
}
