package com.belrator.app.parcels

import com.belrator.app.seatmap.PaymentMethod

/**
 * Private, so only code in this file can build or read it.
 */
private data class ParcelForm(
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
