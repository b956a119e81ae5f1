package com.belrator.app.fleet

/**
 * Los datos de un piso: clase de butaca, cantidad de filas y número de la
 * primera butaca.
 */
data class DeckSpec(
    val seatClass: SeatClass,
    val rows: Int,
    val firstSeatNumber: Int,
) {
    val seatCount get() = rows * seatClass.seatsPerRow
    /**
     * With seatsPerRow 4, 10 rows from 5 end at 44. Empty gives first - 1.
     */
    val lastSeatNumber get() = firstSeatNumber + seatCount - 1
    val isEmpty get() = rows <= 0
}
