package com.belrator.app.parcels

import com.belrator.app.seatmap.PaymentMethod

/**
 * Datos de registro de una encomienda a cobrar al subir. `paidAmount` = abono
 * inicial; `quantity` y `unitPrice` describen un envío de una o varias
 * encomiendas.
 */
data class ParcelRequest(
    val tripId: String,
    val kind: ParcelKind,
    val description: String,
    val senderName: String,
    val senderDocument: String = "",
    val receiverName: String,
    /** Total a cobrar al subir. */
    val amount: Long,
    /** Abono inicial. */
    val paidAmount: Long,
    val method: PaymentMethod,
    val registeredByAccountId: String,
    val receiptId: String = "",
    val quantity: Int = 1,
    val unitPrice: Long = 0L,
)
