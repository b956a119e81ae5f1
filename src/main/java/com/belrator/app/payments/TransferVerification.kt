package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripStatus

/**
 * Confirmación o rechazo de transferencias pendientes. Función pura sobre la lista de pagos.
 */
object TransferVerification {

    /**
     * Si el rol puede revisar transferencias: la misma regla de editor estructural del viaje.
     */
    fun canReview(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)

    /**
     * Confirma o rechaza una transferencia pendiente. El éxito devuelve la lista nueva de pagos y el registro tal
     * como quedó.
     */
    fun review(
        payments: List<PaymentRecord>,
        record: PaymentRecord,
        decision: TransferDecision,
        role: UserRole,
        actorAccountId: String,
        tripStatus: TripStatus,
        nowMillis: Long = 0L,
        reason: String = ""
    ): TransferReview {
        // Checks run in this order, so the caller sees only the first denial that applies.
        if (!canReview(role)) return TransferReview.Denied(TransferReviewDenial.NOT_AUTHORIZED)
        if (!record.isTransfer) return TransferReview.Denied(TransferReviewDenial.NOT_A_TRANSFER)
        // Una compensación no se revisa.
        if (record.isReversal) return TransferReview.Denied(TransferReviewDenial.VOIDED)
        // Because the reversal check runs first, a compensation gets VOIDED, never NOT_PENDING.
        if (!record.awaitsVerification) return TransferReview.Denied(TransferReviewDenial.NOT_PENDING)
        // Revertida por una compensación: ya no está por confirmar.
        if (PaymentLedger.isReversed(payments, record.id)) {
            return TransferReview.Denied(TransferReviewDenial.VOIDED)
        }
        // A whitespace-only reason counts as missing. This runs before the closed-trip check, so
        // rejecting on a closed trip still needs a reason.
        if (decision == TransferDecision.REJECT && reason.isBlank()) {
            return TransferReview.Denied(TransferReviewDenial.REASON_REQUIRED)
        }
        // Solo verificar se bloquea con el viaje cerrado; rechazar sigue permitido.
        if (decision == TransferDecision.VERIFY && TripAccessPolicy.isClosed(tripStatus)) {
            return TransferReview.Denied(TransferReviewDenial.TRIP_CLOSED)
        }
        // Nadie salvo el dueño verifica una transferencia que registró él mismo.
        if (decision == TransferDecision.VERIFY && record.registeredByAccountId == actorAccountId &&
            role != UserRole.OWNER) {
            return TransferReview.Denied(TransferReviewDenial.OWN_TRANSFER)
        }
        // Sin autor registrado no se puede descartar que sea propia; solo el dueño la verifica.
        if (decision == TransferDecision.VERIFY && record.registeredByAccountId.isBlank() &&
            role != UserRole.OWNER) {
            return TransferReview.Denied(TransferReviewDenial.UNKNOWN_AUTHOR)
        }
        // The when is exhaustive over both decisions, so adding a decision without a branch here
        // stops compiling.
        val next = when (decision) {
            TransferDecision.VERIFY -> PaymentStatus.CONFIRMED
            TransferDecision.REJECT -> PaymentStatus.REJECTED
        }
        // Rejecting stores the trimmed reason, while verifying keeps any earlier voidReason.
        // nowMillis defaults to 0 and is stored as given.
        val reviewed = record.copy(
            status = next,
            resolvedByAccountId = actorAccountId,
            voidReason = if (decision == TransferDecision.REJECT) reason.trim() else record.voidReason,
            atMillis = nowMillis
        )
        // Reemplaza por id el registro revisado; si no está en la lista, se agrega al final.
        val updated = if (payments.any { it.id == record.id }) {
            // Every entry with a matching id is replaced and list order is kept.
            payments.map { if (it.id == record.id) reviewed else it }
        } else {
            payments + reviewed
        }
        return TransferReview.Applied(payments = updated, record = reviewed)
    }
}
