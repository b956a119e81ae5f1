/*
 * Pairs a receipt id with a trip id; the other fields default to empty or zero.
 */
package com.belrator.app.attachments

data class ReceiptArchiveEntry(
    val receiptId: String,
    val tripId: String,
    val destination: String = "",
    val archivedByAccountId: String = "",
    val atMillis: Long = 0L,
)
