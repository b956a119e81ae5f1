package com.belrator.app.people

import com.belrator.app.persistence.TripRosterKind

/** Lo que alguna vez pasó con una persona. */
data class PersonHistory(
    val person: Person,
    val trips: List<PersonTrip>
) {
    /** Viajes efectivamente tomados, no menciones: se cuenta en tramos. */
    val tripCount: Int
        get() = trips.filter { it.kind == TripRosterKind.OCCUPIED }
            .sumOf { PersonTripCounts.legsOf(it.journey) }

    val creditedTotal: Long get() = trips.sumOf { it.creditedAmount }
    val pendingTotal: Long get() = trips.sumOf { it.pendingAmount }
    /**
     * Unlike tripCount, the totals add up every trip kind, not only occupied seats.
     */
    val balanceTotal: Long get() = trips.sumOf { it.balance }
}
