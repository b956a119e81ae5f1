package com.belrator.app.dashboard

import com.belrator.app.trips.Trip

/** Snapshot en vivo de un viaje con sus cuatro platas. */
data class TripLive(
    val trip: Trip,
    val sold: Int,
    val reserved: Int,
    val capacity: Int,
    val soldAmount: Long,
    val cash: Long,        // Efectivo
    val transfer: Long,    // Transferencia
    val toVerify: Long,    // Por verificar
    val toCollect: Long,   // A cobrar
    val expenses: Long,
    val owingSeats: Int,
    /** Cobro de encomiendas, separado de cash/transfer. */
    val parcelCash: Long = 0,
    val parcelTransfer: Long = 0,
) {
    /**
     * Never negative, even when sold plus reserved exceeds capacity.
     */
    val free: Int get() = (capacity - sold - reserved).coerceAtLeast(0)
    val cashIn: Long get() = cash + parcelCash
    val transferIn: Long get() = transfer + parcelTransfer
    /** Lo cobrado (pasajes + encomiendas) menos los gastos. */
    val remaining: Long get() = cashIn + transferIn - expenses

    fun shares(): List<Float> {
        val parts = listOf(cash, transfer, toVerify, toCollect)
        // Dividing by the larger of soldAmount and the four parts keeps the shares summing to at
        // most 1, and a floor of 1 avoids division by zero. Example: soldAmount 1000, cash 300,
        // transfer 200 gives 0.3, 0.2, 0, 0.
        val total = maxOf(soldAmount, parts.sum()).coerceAtLeast(1)
        return parts.map { it.toFloat() / total }
    }
}
