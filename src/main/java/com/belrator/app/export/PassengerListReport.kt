package com.belrator.app.export

/** Datos de la lista de pasajeros de un tramo, para el PDF. */
data class PassengerListReport(
    /** Identificación del viaje. */
    val tripLabel: String,
    val subtitle: String,
    /** Tramo que cubre la lista. */
    val legLabel: String,
    val rows: List<PassengerListRow>,
    /** Personas a bordo del tramo. */
    val peopleOnBoard: Int,
) {
    // Totales sumados sobre todas las filas.
    val fareTotal: Long get() = rows.sumOf { it.farePrice }
    /**
     * Credited has no column; only its total is printed.
     */
    val creditedTotal: Long get() = rows.sumOf { it.credited }
    val balanceTotal: Long get() = rows.sumOf { it.balance }
    /**
     * Sums each row's seat count, so it can differ from the number of rows.
     */
    val seatCount: Int get() = rows.sumOf { it.seatCount }
}
