package com.belrator.app.trips

import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.JourneyOccupancy

/** Cómputos puros del resumen de un viaje: asientos y dinero. */
object TripOverviews {
    /**
     * Vendidos y reservados, contados sobre el roster de asientos que ocupan la IDA.
     */
    fun seatCounts(entries: List<TripRosterEntry>): Pair<Int, Int> {
        // Only entries that occupy the outbound leg are counted, so an entry that doesn't occupy
        // it adds to neither number.
        val outbound = entries.filter {
            JourneyOccupancy.occupies(it.passenger.journey, it.seatKey.leg, JourneyLeg.OUTBOUND)
        }
        val sold = outbound.count { it.kind == TripRosterKind.OCCUPIED }
        val reserved = outbound.count { it.kind == TripRosterKind.RESERVED }
        return sold to reserved
    }

    /**
     * Dinero del viaje: vendido y por cobrar salen de los asientos ocupados; cobrado y por
     * verificar, de todas las cuentas.
     */
    fun money(summaries: List<SeatAccountSummary>): TripMoneyOverview {
        // collected and toVerify sum every summary of any kind, while sold and toCollect use
        // occupied seats only.
        val occupied = summaries.filter { it.kind == TripRosterKind.OCCUPIED }
        // Only positive balances count as owed, so zero or negative balances add nothing to
        // toCollect or owingSeats.
        val owing = occupied.filter { it.creditableBalance > 0L }
        return TripMoneyOverview(
            sold = occupied.sumOf { it.passenger.farePrice },
            collected = summaries.sumOf { it.creditedAmount },
            toCollect = owing.sumOf { it.creditableBalance },
            toVerify = summaries.sumOf { it.pendingAmount },
            owingSeats = owing.size,
        )
    }

    /** Singular o plural según el número. */
    fun count(n: Int, one: String, many: String): String =
        "$n " + if (n == 1) one else many
}
