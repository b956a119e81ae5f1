package com.belrator.app.trips

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Cuándo se sale y cuánto falta, para la tarjeta de la lista de viajes, contado en días desde
 * [today].
 */
object TripListTimeline {
    /**
     * Counts use whole calendar days between dates, so the time of day never shifts them.
     */
    fun forTrip(trip: Trip, today: LocalDate): TripListTimelineData {
        val range = TripCalendar.rangeOf(trip)
        val daysToDeparture = ChronoUnit.DAYS.between(today, range.departure)
        val startDate = TripCalendar.format(range.departure)
        val endDate = TripCalendar.format(range.returnDate)
        // The return day itself is still part of the trip; the trip is past only from the next
        // day.
        val isPast = today.isAfter(range.returnDate)
        val rangePrefix = if (trip.oneWay) "Salida " else "Inicio "
        // Solo ida: “Llegada” en lugar de “Fin”.
        val rangeSeparator = if (trip.oneWay) " · Llegada " else " · Fin "
        val dateRange = "$rangePrefix$startDate$rangeSeparator$endDate"
        // Branch order matters: a negative count means departure has passed, and only then does
        // isPast split finished trips from the one underway.
        val countdown = when {
            daysToDeparture > 1 -> "Faltan $daysToDeparture días"
            daysToDeparture == 1L -> "Falta 1 día"
            daysToDeparture == 0L -> "Sale hoy"
            isPast -> {
                val daysSinceEnded = ChronoUnit.DAYS.between(range.returnDate, today)
                "Terminó ${sinceEnd(daysSinceEnded)}"
            }
            else -> {
                // Both ends are inclusive: departure on the 10th, return on the 12th and today the
                // 11th gives “Día 2 de 3”.
                val day = ChronoUnit.DAYS.between(range.departure, today) + 1
                val totalDays = ChronoUnit.DAYS.between(range.departure, range.returnDate) + 1
                "Día $day de $totalDays"
            }
        }
        return TripListTimelineData(
            startDate = startDate,
            endDate = endDate,
            dateRange = dateRange,
            countdown = countdown,
            isPast = isPast,
        )
    }

    /** Si la fecha de regreso ya pasó. */
    fun isPast(trip: Trip, today: LocalDate): Boolean =
        today.isAfter(TripCalendar.rangeOf(trip).returnDate)

    /** Sigue en PREPARACIÓN pero la fecha de regreso ya pasó. */
    fun needsStatusAttention(trip: Trip, today: LocalDate): Boolean =
        trip.status == TripStatus.PREPARATION && isPast(trip, today)

    /**
     * Aviso para la hoja de viaje cuando la fecha de regreso ya pasó: el paso que sigue es
     * marcarlo “En viaje”. null mientras la fecha de regreso no haya pasado.
     */
    fun pastNotice(trip: Trip, today: LocalDate): String? {
        val range = TripCalendar.rangeOf(trip)
        // On the return day itself there is no notice yet.
        if (!today.isAfter(range.returnDate)) return null
        val days = ChronoUnit.DAYS.between(range.returnDate, today)
        return "El viaje terminó el ${TripCalendar.format(range.returnDate)} (${sinceEnd(days)}). " +
            "Marcarlo En viaje es el paso que sigue para poder rendirlo."
    }

    /**
     * Callers pass only days after the return date, so days is at least 1: 1 gives “ayer”, 3 gives
     * “hace 3 días”.
     */
    private fun sinceEnd(days: Long): String =
        if (days == 1L) "ayer" else "hace $days días"
}
