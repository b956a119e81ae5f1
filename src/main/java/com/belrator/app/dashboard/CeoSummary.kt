package com.belrator.app.dashboard

/**
 * Números globales del supervisor: totales de todos los viajes, por
 * vendedora, y por mes. Los totales se derivan de los viajes.
 */
data class CeoSummary(
    val trips: List<TripFigures>,
    val sellers: List<SellerFigures>,
    val months: List<MonthFigures>,
) {
    /**
     * These totals add up `trips` only; `sellers` and `months` are not used.
     */
    val sold: Long get() = trips.sumOf { it.sold }
    val collected: Long get() = trips.sumOf { it.collected }
    val toCollect: Long get() = trips.sumOf { it.toCollect }
    val awaiting: Long get() = trips.sumOf { it.awaiting }
    val expenses: Long get() = trips.sumOf { it.expenses }
    val seatsSold: Int get() = trips.sumOf { it.seatsSold }
}
