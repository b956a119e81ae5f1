package com.belrator.app.dashboard

import com.belrator.app.trips.PlaceNames
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripCalendar
import com.belrator.app.trips.TripListFilter
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Helpers de presentación de la Home sobre la lista de viajes (funciones puras).
 * La lógica de "qué viaje es actual" vive en [TripListFilter]: no se duplica acá.
 */
internal object HomeTrips {

    /** Viajes accionables: primero los que están en viaje, después los próximos. */
    fun active(trips: List<Trip>, today: LocalDate): List<Trip> =
        TripListFilter.select(trips, TripListFilter.IN_PROGRESS, today) +
            TripListFilter.select(trips, TripListFilter.UPCOMING, today)

    /** El viaje accionable principal (tarjeta hero), o null si no hay ninguno. */
    fun next(trips: List<Trip>, today: LocalDate): Trip? = active(trips, today).firstOrNull()

    /**
     * El viaje que muestra el selector de viaje del hero: el [selectedId] si todavía
     * existe en la lista; si no existe (o no hay selección), cae al primer viaje de
     * la lista. Sin lista, null.
     */
    fun selected(trips: List<Trip>, selectedId: String?): Trip? =
        trips.firstOrNull { it.id == selectedId } ?: trips.firstOrNull()

    /**
     * Etiqueta temporal del hero: en viaje, sale hoy/mañana/en N días, o
     * "PRÓXIMO VIAJE" si la fecha no se puede leer o ya pasó.
     */
    fun whenLabel(trip: Trip, today: LocalDate): String {
        // Status is checked before the date is parsed, so an in-progress trip never gets a
        // countdown label.
        if (TripListFilter.of(trip, today) == TripListFilter.IN_PROGRESS) return "EN VIAJE"
        // An unreadable date gives the generic label instead of an exception.
        val date = runCatching { TripCalendar.parse(trip.date) }.getOrNull() ?: return "PRÓXIMO VIAJE"
        // This counts whole days until departure: three days after today gives 3. A past date
        // gives a negative number and falls to the else branch.
        val days = ChronoUnit.DAYS.between(today, date)
        return when {
            days == 0L -> "SALE HOY"
            days == 1L -> "SALE MAÑANA"
            days > 1L -> "SALE EN $days DÍAS"
            else -> "PRÓXIMO VIAJE"
        }
    }

    /**
     * "Ana" de "APELLIDO, Ana": la primera palabra del nombre desde la coma (o del
     * texto entero si no hay coma), formateada con [PlaceNames.display]. Vacío si
     * no hay nombre.
     */
    fun firstName(fullName: String): String {
        val trimmed = fullName.trim()
        if (trimmed.isEmpty()) return ""
        // The text is split at the first comma only: "PÉREZ, Ana María" becomes "Ana María". A
        // trailing comma leaves an empty part.
        val firstPart = if (trimmed.contains(',')) trimmed.substringAfter(',').trim() else trimmed
        // Splitting on runs of spaces keeps double spaces from yielding an empty first word.
        return PlaceNames.display(firstPart.split(Regex(" +")).first())
    }

    /** La cuenta de la cobradora aporta algo: hubo cobro, gasto o remesa pendiente. */
    fun moneyWorthShowing(lines: List<HomeMoney>): List<HomeMoney> =
        lines.filter { it.cashCollected != 0L || it.cashSpent != 0L || it.toHandOver != 0L }
}
