package com.belrator.app.parcels

import com.belrator.app.seatmap.PaymentMethod

/**
 * What the parcel form hands over when it is saved.
 */
internal data class ParcelForm(
    val kind: ParcelKind,
    val description: String,
    val sender: String,
    val senderDocument: String,
    val receiver: String,
    val amount: Long,
    val paid: Long,
    val method: PaymentMethod,
    /** Número de comprobante del cobro. */
    val receiptId: String,
    val quantity: Int,
    val unitPrice: Long,
)
