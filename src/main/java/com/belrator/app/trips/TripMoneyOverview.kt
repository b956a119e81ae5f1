package com.belrator.app.trips

/**
 * owingSeats counts the occupied seats whose balance is above zero.
 */
data class TripMoneyOverview(
    /** Suma de las tarifas de los asientos ocupados. */
    val sold: Long,
    val collected: Long,
    /** Saldo pendiente de cobro de los asientos ocupados que deben. */
    val toCollect: Long,
    val toVerify: Long,
    val owingSeats: Int,
)
