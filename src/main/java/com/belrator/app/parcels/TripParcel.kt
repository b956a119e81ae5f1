package com.belrator.app.parcels

import com.belrator.app.payments.PaymentStatus
import com.belrator.app.seatmap.PaymentMethod

/** Una encomienda del viaje. */
data class TripParcel(
    val id: String,
    val tripId: String,
    val kind: ParcelKind,
    val description: String,
    val senderName: String = "",
    val senderDocument: String = "",   /** documento del remitente. */
    val receiverName: String = "",
    val amount: Long,                    /** total del envío. */
    val paidAmount: Long = amount,       /** abonado al registrar. */
    val method: PaymentMethod,
    val status: PaymentStatus,
    val registeredByAccountId: String = "",
    val resolvedByAccountId: String = "",
    val atMillis: Long = 0L,
    val reversalOfParcelId: String = "",
    val voidReason: String = "",
    val receiptId: String = "",
    val quantity: Int = 1,            /** bultos. */
    val unitPrice: Long = 0L,         /** precio x bulto. */
    val collectionOfParcelId: String = "", /** abono a esta deuda. */
) {
    /** Abono de cobro-después. */
    val isCollection: Boolean get() = collectionOfParcelId.isNotBlank()
    /**
     * Only a CONFIRMED status counts toward credit; PENDING_VERIFICATION and every other status
     * never do, whatever the payment method.
     */
    val credits: Boolean get() = status == PaymentStatus.CONFIRMED
    /**
     * Entries flagged here stay out of credits until their status becomes CONFIRMED.
     */
    val awaitsVerification: Boolean get() = status == PaymentStatus.PENDING_VERIFICATION
    val isTransfer: Boolean get() = method == PaymentMethod.TRANSFERENCIA
    /**
     * A record is a reversal only when it names another parcel's id; a blank id marks an ordinary
     * entry.
     */
    val isReversal: Boolean get() = reversalOfParcelId.isNotBlank()
    val isCash: Boolean get() = method == PaymentMethod.EFECTIVO
    /** Saldo del envío (total − abonado), nunca negativo. */
    val balance: Long get() = (amount - paidAmount).coerceAtLeast(0L)
}
