package com.belrator.app.trips

import java.time.LocalDate

/**
 * Modelo del selector de intervalo de fechas: primer tap fija la salida, segundo la vuelta.
 * Tocar una fecha anterior a la salida en ese segundo paso reinicia el intervalo desde esa
 * fecha. Con el intervalo completo, un tap nuevo arranca una selección desde cero.
 */
data class TripRangeSelection(
    val departure: LocalDate? = null,
    val returnDate: LocalDate? = null
) {
    val isComplete: Boolean get() = departure != null && returnDate != null

    fun select(date: LocalDate): TripRangeSelection {
        // A new selection with no departure and a complete range both restart. Only a departure
        // without a return can be closed, e.g. departure day 10, tap day 8 gives departure 8.
        val hasStartButNotEnd = departure != null && !isComplete
        if (!hasStartButNotEnd) {
            // Primer paso de una selección nueva: solo queda fijada la salida.
            return TripRangeSelection(departure = date)
        }
        // Hay salida sin vuelta: una fecha anterior reemplaza la salida y espera su vuelta; una
        // fecha igual o posterior cierra el intervalo.
        return if (date.isBefore(departure!!)) TripRangeSelection(departure = date)
        else copy(returnDate = date)
    }
}
