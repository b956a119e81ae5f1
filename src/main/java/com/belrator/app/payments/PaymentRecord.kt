package com.belrator.app.payments

import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Cobro de un asiento dentro de un viaje.
 */
data class PaymentRecord(
    val id: String,
    val tripId: String,
    val seatKey: SeatAssignmentKey,
    val amount: Long,
    val method: PaymentMethod,
    val status: PaymentStatus,
    val concept: PaymentConcept = PaymentConcept.COBRO,
    val reference: String = "",
    val registeredByAccountId: String = "",
    val resolvedByAccountId: String = "",
    /**
     * Si es una **reversión**: el id del cobro que anula. Vacío en un cobro común.
     */
    val reversalOfPaymentId: String = "",
    /**
     * El motivo de rechazo en un [PaymentStatus.REJECTED]; también lo usa una reversión.
     */
    val voidReason: String = "",
    /** El comprobante que ancla este cobro; vacío en un movimiento sin comprobante. */
    val receiptId: String = "",
    /** Instante de registro (epoch ms). 0 = sin fecha conocida. */
    val atMillis: Long = 0L
) {
    /**
     * A REJECTED record is neither credited nor pending, so it adds to no ledger total.
     */
    val credits: Boolean get() = status == PaymentStatus.CONFIRMED
    val awaitsVerification: Boolean get() = status == PaymentStatus.PENDING_VERIFICATION
    /**
     * A reference is only kept for transfers; registration stores an empty one for cash.
     */
    val isTransfer: Boolean get() = method == PaymentMethod.TRANSFERENCIA
    /** Es la anulación de otro cobro y no un cobro por derecho propio. */
    val isReversal: Boolean get() = reversalOfPaymentId.isNotBlank()
    /**
     * El motivo de rechazo, **solo si lo es**: [voidReason] también se usa en una reversión.
     */
    val rejectionReason: String
        get() = if (status == PaymentStatus.REJECTED) voidReason else ""
}
