/*
 * Draws one passenger-list row from its index by looking up the row, merging the account summaries
 * of all its purchase seats and passing them to PassengerRowCard. Expansion lives in openKeyState,
 * which holds a single row key, so opening one card collapses any other.
 */
package com.belrator.app.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatPurchase

/**
 * Contenido de cada fila de la lista de pasajeros.
 */
class TripPassengersItemContent(
    private val items: List<TripPassengerRow>,
    private val includeAmounts: Boolean,
    private val openKeyState: MutableState<String?>,
    private val onOpenSeat: (SeatAssignmentKey) -> Unit,
    private val summaryBySeat: Map<SeatAssignmentKey, SeatAccountSummary>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val row = items[index]
        // Seats with no entry in summaryBySeat are dropped, so the combined amount covers only the
        // seats that have a summary.
        val summaries = row.purchaseSeats.mapNotNull { summaryBySeat[it.seatKey] }
        // Sin resúmenes para los asientos de la fila no hay importe que mostrar.
        val summary = summaries.ifEmpty { null }?.let(SeatPurchase::combined)
        // Tapping the open row clears the key to null, and tapping another row replaces it.
        PassengerRowCard(
            row = row,
            summary = summary,
            showMoney = includeAmounts,
            expanded = openKeyState.value == row.key,
            onToggle = { openKeyState.value = if (openKeyState.value == row.key) null else row.key },
            onOpenSeat = { onOpenSeat(row.entry.seatKey) },
        )
    }
}
