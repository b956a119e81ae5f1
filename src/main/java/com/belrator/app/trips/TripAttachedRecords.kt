package com.belrator.app.trips

import com.belrator.app.attachments.ReceiptArchiveEntry
import com.belrator.app.cash.CashHandover
import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.TripParcel

/**
 * anyFor is true when any of the five lists holds a record with this tripId. Checks stop at the
 * first match. An instance built with the defaults always answers false.
 */
data class TripAttachedRecords(
    val expenses: List<TripExpense> = emptyList(),
    val parcels: List<TripParcel> = emptyList(),
    val cashHandovers: List<CashHandover> = emptyList(),
    val statusChanges: List<TripStatusChange> = emptyList(),
    val receiptArchives: List<ReceiptArchiveEntry> = emptyList(),
) {
    /**
     * # Las cinco categorías de historial ligadas al viaje.
     *
     * Indica si algún registro de las cinco fuentes referencia el
     * viaje. Una sola comprobación para las cinco fuentes.
     */
    fun anyFor(tripId: String): Boolean =
        expenses.any { it.tripId == tripId } ||
            parcels.any { it.tripId == tripId } ||
            cashHandovers.any { it.tripId == tripId } ||
            statusChanges.any { it.tripId == tripId } ||
            receiptArchives.any { it.tripId == tripId }
}
