/*
 * Decides whether a passenger's seat assignment may be released and, when it may, builds the
 * closure record that retires that seat's active payments. evaluate checks permission, then the
 * administrative role, then looks up active payments; with none, release is allowed without a new
 * closure. Otherwise no effective payment may credit or await verification, and a trimmed reason
 * is required.
 */
package com.belrator.app.payments

import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * La liberación de un asiento requiere permiso, un actor administrativo, que ningún
 * pago activo esté acreditado o por verificar y un motivo no vacío.
 */
object SeatReleasePolicy {
    fun activePayments(
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure>,
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
    ): List<PaymentRecord> = PassengerAdvanceLedger.historyFor(
        payments = payments,
        tripId = tripId,
        seatKey = seatKey,
        passenger = passenger,
        closures = closures,
    )

    fun evaluate(
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure>,
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
        canRelease: Boolean,
        isAdministrativeActor: Boolean,
        reason: String,
        actorAccountId: String,
    ): SeatRelease {
        if (!canRelease) return SeatRelease.Denied(SeatReleaseDenial.NOT_AUTHORIZED)
        if (!isAdministrativeActor) return SeatRelease.Denied(SeatReleaseDenial.ONLY_ADMINISTRATIVE)
        val active = activePayments(payments, closures, tripId, seatKey, passenger)
        // With no active payments the release is allowed, closures stay unchanged and no reason is
        // demanded.
        if (active.isEmpty()) return SeatRelease.Allowed(closures, null)

        val hasEffectiveMoney = PaymentLedger.effective(active).any {
            it.credits || it.awaitsVerification
        }
        // The payment check runs before the reason check, so a blank reason on a paid seat reports
        // HAS_EFFECTIVE_PAYMENTS.
        if (hasEffectiveMoney) return SeatRelease.Denied(SeatReleaseDenial.HAS_EFFECTIVE_PAYMENTS)

        val trimmedReason = reason.trim()
        if (trimmedReason.isBlank()) return SeatRelease.Denied(SeatReleaseDenial.REASON_REQUIRED)

        // closedPaymentIds holds every active payment id in insertion order, with duplicate ids
        // collapsed.
        val closure = SeatAssignmentClosure(
            tripId = tripId,
            seatKey = seatKey,
            closedPaymentIds = active.mapTo(linkedSetOf()) { it.id },
            reason = trimmedReason,
            closedByAccountId = actorAccountId,
        )
        // The returned list is a new list made of the input closures plus this closure at the end.
        return SeatRelease.Allowed(closures + closure, closure)
    }
}
