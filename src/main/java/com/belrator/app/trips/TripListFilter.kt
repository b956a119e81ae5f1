package com.belrator.app.trips

import java.time.LocalDate

/**
 * Principal mode of the trip list.
 *
 * A trip belongs to a mode by its status and, in preparation, by its chronology:
 *  - IN_PROGRESS          → "in progress" (regardless of date).
 *  - PENDING/SETTLED      → "to settle" (regardless of date).
 *  - APPROVED             → "past" (regardless of date).
 *  - PREPARATION, past    → "past".
 *  - PREPARATION, not yet → "upcoming".
 *
 * [opening] picks the first mode that has trips.
 */
enum class TripListFilter(val label: String) {
    UPCOMING("Próximos"),
    IN_PROGRESS("En viaje"),
    TO_SETTLE("Para rendir"),
    PAST("Pasados"),
    // Never derived from a trip's status; only chosen explicitly.
    ARCHIVED("Archivados");

    companion object {
        /**
         * The archived flag is not consulted here. An archived trip maps by its status, and
         * ARCHIVED is never returned.
         */
        fun of(trip: Trip, today: LocalDate): TripListFilter = when (trip.status) {
            TripStatus.IN_PROGRESS -> IN_PROGRESS
            TripStatus.PENDING_SETTLEMENT, TripStatus.SETTLED -> TO_SETTLE
            TripStatus.APPROVED -> PAST
            // PREPARATION: a trip whose dates are already past counts as past.
            TripStatus.PREPARATION ->
                if (TripListTimeline.isPast(trip, today)) PAST else UPCOMING
        }

        /**
         * Trips of [filter] sorted by trip date, oldest first (unparseable dates
         * first); [PAST] is returned most recent first.
         */
        fun select(trips: List<Trip>, filter: TripListFilter, today: LocalDate): List<Trip> {
            val sorted = trips.filter { of(it, today) == filter }
                .sortedBy { runCatching { TripCalendar.parse(it.date) }.getOrNull() ?: LocalDate.MIN }
            return if (filter == PAST) sorted.reversed() else sorted
        }

        /**
         * Mode with which to open: the first of [UPCOMING], [IN_PROGRESS], [TO_SETTLE]
         * and [PAST] that has trips, or [UPCOMING] if none has.
         */
        fun opening(trips: List<Trip>, today: LocalDate): TripListFilter =
            listOf(UPCOMING, IN_PROGRESS, TO_SETTLE, PAST)
                .firstOrNull { candidate -> trips.any { of(it, today) == candidate } }
                ?: UPCOMING
    }
}
