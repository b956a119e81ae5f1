package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

/**
 * Dos niveles de anulación de cobros:
 *
 * - **De equipo** ([void] con `canVoidPayments=true`): sobre cualquier cobro
 *   del viaje.
 * - **Propia** ([void] con `canVoidOwnPayments=true`): solo sobre un cobro
 *   registrado por el mismo actor.
 *
 * En ambos casos la anulación agrega un registro de reversa al ledger en vez
 * de borrar el cobro original.
 */
object PaymentVoiding {

    /**
     * Voiding for the whole team needs a structural editor and a trip that is neither closed nor
     * archived.
     */
    fun canVoid(role: UserRole, trip: Trip): Boolean =
        TripAccessPolicy.isStructuralEditor(role) && isOpenForVoiding(trip)

    /**
     * Voiding your own payments needs collection rights and the same open trip.
     */
    fun canVoidOwn(trip: Trip, canCollectPayments: Boolean): Boolean =
        canCollectPayments && isOpenForVoiding(trip)

    /** Un cobro es del propio usuario si lo registró él. Un actor en blanco no
     * es dueño de ningún cobro. */
    fun isOwnPayment(record: PaymentRecord, actorAccountId: String): Boolean =
        actorAccountId.isNotBlank() && record.registeredByAccountId == actorAccountId

    private fun isOpenForVoiding(trip: Trip): Boolean =
        !TripAccessPolicy.isClosed(trip) && !trip.archived

    fun void(
        payments: List<PaymentRecord>,
        record: PaymentRecord,
        reason: String,
        actorAccountId: String,
        canVoidPayments: Boolean,
        canVoidOwnPayments: Boolean = false,
        nowMillis: Long = 0L,
    ): PaymentVoid {
        // Sin permiso de equipo, solo se puede anular un cobro propio.
        // Team permission skips the ownership check.
        if (!canVoidPayments) {
            if (!canVoidOwnPayments) return PaymentVoid.Denied(PaymentVoidDenial.NOT_AUTHORIZED)
            if (!isOwnPayment(record, actorAccountId)) {
                return PaymentVoid.Denied(PaymentVoidDenial.NOT_OWN_PAYMENT)
            }
        }
        // Trimming makes a reason of only spaces count as blank, and the reason is stored without
        // padding.
        val reasonText = reason.trim()
        if (reasonText.isBlank()) return PaymentVoid.Denied(PaymentVoidDenial.REASON_REQUIRED)
        // Reversals can't be voided. Only credited records or records awaiting verification
        // qualify.
        if (record.isReversal) return PaymentVoid.Denied(PaymentVoidDenial.NOT_VOIDABLE)
        if (!record.credits && !record.awaitsVerification) {
            return PaymentVoid.Denied(PaymentVoidDenial.NOT_VOIDABLE)
        }
        // A record missing from the list is added, so the result holds both the original and its
        // reversal.
        val known = if (payments.any { it.id == record.id }) payments else payments + record
        // Blocks a second reversal of the same payment.
        if (PaymentLedger.isReversed(known, record.id)) {
            return PaymentVoid.Denied(PaymentVoidDenial.NOT_VOIDABLE)
        }
        // The reversal copies the original's money fields but is registered by the acting account.
        val reversal = PaymentRecord(
            PaymentIdentifiers.nextReversal(record.tripId, record.seatKey),
            record.tripId,
            record.seatKey,
            record.amount,
            record.method,
            PaymentStatus.VOIDED,
            record.concept,
            record.reference,
            actorAccountId,
            reversalOfPaymentId = record.id,
            voidReason = reasonText,
            atMillis = nowMillis,
        )
        return PaymentVoid.Applied(known + reversal, reversal)
    }
}
