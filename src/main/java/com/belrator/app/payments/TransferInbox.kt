package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatPurchase
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.route

/**
 * Transfer review inbox: collects the transfer records of every trip's seat ledger, split into
 * pending (awaiting verification, not reversed) and reviewed, and bundles the records of one
 * purchase into a single item. Only structural editors see anything.
 */
object TransferInbox {

    /**
     * Transfers still awaiting verification and not reversed, bundled per [bundleKey]. A role that
     * is not a structural editor gets an empty list.
     */
    fun pending(
        role: UserRole,
        trips: List<Trip>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList(),
    ): List<TransferInboxItem> {
        // A reversed record that still awaits verification shows up in neither half, because
        // reviewed only takes records that no longer await verification.
        val transfers = pieces(role, trips, passengerRoster, reservationRoster, payments, closures)
            .filter { it.record.awaitsVerification && !PaymentLedger.isReversed(payments, it.record.id) }
        // Bundling runs after the filter, so one purchase whose records fall in different halves
        // becomes a separate item in each half.
        return bundled(transfers)
    }

    /**
     * Transfers no longer awaiting verification, bundled per [bundleKey]. A role that is not a
     * structural editor gets an empty list.
     */
    fun reviewed(
        role: UserRole,
        trips: List<Trip>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList(),
    ): List<TransferInboxItem> =
        bundled(pieces(role, trips, passengerRoster, reservationRoster, payments, closures).filter { !it.record.awaitsVerification })

    /** Both halves; a role that is not a structural editor gets empty pending and reviewed. */
    fun snapshot(
        role: UserRole,
        trips: List<Trip>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList(),
    ) = TransferInboxSnapshot(
        pending = pending(role, trips, passengerRoster, reservationRoster, payments, closures),
        reviewed = reviewed(role, trips, passengerRoster, reservationRoster, payments, closures),
    )

    /** One (trip, seat summary, transfer record) entry. */
    private class Piece(val trip: Trip, val summary: SeatAccountSummary, val record: PaymentRecord)

    /** Piece collection shared by both halves; empty for a role that is not a structural editor. */
    private fun pieces(
        role: UserRole,
        trips: List<Trip>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure>,
    ): List<Piece> {
        // The role check comes before any ledger lookup, so a non-editor costs no summary work.
        if (!TripAccessPolicy.isStructuralEditor(role)) return emptyList()
        // Only transfer records from each seat's history become pieces, one per record.
        return trips.flatMap { trip ->
            TripLedgerView.summaries(trip.id, passengerRoster, reservationRoster, payments, closures)
                .flatMap { summary -> summary.history.filter { it.isTransfer }.map { Piece(trip, summary, it) } }
        }
    }

    /** Groups pieces by [bundleKey]; each group becomes one item with its seats ordered by seat number, then deck. */
    private fun bundled(pieces: List<Piece>): List<TransferInboxItem> =
        pieces
            .groupBy { bundleKey(it) }
            .values
            .map { group ->
                val ordered = group.sortedWith(
                    compareBy({ it.summary.seatKey.seatNumber }, { it.summary.seatKey.deck.ordinal }),
                )
                // After sorting, the lowest seat number (then deck) leads, and the item's record,
                // passenger name and kind come from that seat. The other records appear only in
                // records.
                val first = ordered.first()
                val trip = first.trip
                TransferInboxItem(
                    record = first.record,
                    tripId = trip.id,
                    tripLabel = tripLabel(trip),
                    seatLabel = seatsLabel(trip, ordered.map { it.summary.seatKey }),
                    passengerName = first.summary.fullName,
                    kind = first.summary.kind,
                    records = ordered.map { it.record },
                )
            }

    /**
     * Grouping key for one piece. A non-reversal record of an occupied seat with a purchase id is
     * keyed by purchase, internal number, leg, recorder, resolver, moment, status and whether it is
     * an advance; every other piece keeps its own payment key.
     */
    private fun bundleKey(piece: Piece): String {
        val record = piece.record
        val purchaseId = piece.summary.passenger.purchaseId
        // Reversals, blank purchase ids and non-occupied seats never bundle. The trip id is part
        // of both keys, so the same purchase id on two trips never merges. For example, seats 12
        // and 13 of one purchase, same internal number and leg, recorded together with equal
        // atMillis and status, share one key. A different atMillis or resolver splits them, and
        // the "ADV|" flag keeps advances apart from ordinary payments.
        return if (!purchaseId.isBlank() && piece.summary.kind == TripRosterKind.OCCUPIED && !record.isReversal) {
            listOf(
                "compra",
                piece.trip.id,
                purchaseId,
                piece.summary.seatKey.internalNumber,
                piece.summary.seatKey.leg.name,
                record.registeredByAccountId,
                record.resolvedByAccountId,
                record.atMillis.toString(),
                record.status.name,
                record.id.startsWith("ADV|").toString(),
            ).joinToString("|")
        } else {
            "pago|${piece.trip.id}|${record.id}"
        }
    }

    /** "Route · date" heading for a trip. */
    private fun tripLabel(trip: Trip) = "${trip.route} · ${trip.date}"

    /**
     * The standard [SeatLabels.seat] text with the trip plate folded in right after
     * "Interno N" when the plate is not blank and the label starts with that prefix; otherwise the
     * label is returned untouched.
     */
    internal fun seatLabel(trip: Trip, seatKey: SeatAssignmentKey): String {
        val base = SeatLabels.seat(seatKey)
        val plate = trip.plate.trim()
        val prefix = "Interno ${seatKey.internalNumber}"
        // A blank plate or a label without the "Interno N" prefix is returned as is.
        return if (plate.isBlank() || !base.startsWith(prefix)) {
            base
        } else {
            // The plate goes right after the prefix, so plate "AB123" on "Interno 5…" gives
            // "Interno 5 · AB123…".
            base.replaceFirst(prefix, "$prefix · $plate")
        }
    }

    /** One seat stays a plain [seatLabel]; several read "Interno N · PLACA · K asientos: …" plus the leg when it is the return. */
    internal fun seatsLabel(trip: Trip, seats: List<SeatAssignmentKey>): String {
        // Groups from bundled are never empty, so first() always finds a seat here.
        if (seats.size <= 1) return seatLabel(trip, seats.first())
        // Every seat in a multi-seat bundle shares the internal number and leg through bundleKey,
        // so the first seat speaks for all.
        val key = seats.first()
        val head = listOf("Interno ${key.internalNumber}", trip.plate.trim())
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        // For example, three seats give "Interno 5 · AB123 · 3 asientos: …"; a blank plate drops
        // its segment.
        val list = "$head · ${seats.size} asientos: ${SeatPurchase.seatList(seats)}"
        return if (key.leg == JourneyLeg.RETURN) "$list · ${JourneyLeg.RETURN.displayName}" else list
    }
}
