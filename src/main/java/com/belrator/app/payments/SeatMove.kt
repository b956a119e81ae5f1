/*
 * Moves a passenger to another seat on the same leg and internal number, and returns either a
 * denial or the full replacement state. Checks run in a fixed order, so the first failing one
 * decides the denial. When the move is allowed, each payment that credits or awaits verification
 * is voided on the origin seat and copied to the target seat. Origin-seat payments that are not
 * already closed are then closed. The inputs are not modified: new maps and lists are built from
 * them.
 */
package com.belrator.app.payments

import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatAvailability

/**
 * Cambio de asiento. Nunca cruza tramo o coche: [from] y [to] deben compartir
 * tramo y número interno.
 */
object SeatMove {

    /**
     * All inputs are read-only snapshots, and the caller must apply every collection in Moved
     * together to stay consistent. For example, a caller without permission gets NOT_AUTHORIZED
     * even when the origin seat is empty.
     */
    fun move(
        tripId: String,
        from: SeatAssignmentKey,
        to: SeatAssignmentKey,
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure>,
        canEditPassengers: Boolean,
        actorAccountId: String,
        nowMillis: Long,
    ): SeatMoveResult {
        if (!canEditPassengers) {
            return SeatMoveResult.Denied(SeatMoveDenial.NOT_AUTHORIZED)
        }
        // If a key is in both maps, the sale wins here and in the lookup below.
        val fromIsSale = sales.containsKey(from)
        val passenger = sales[from] ?: reservations[from]
            ?: return SeatMoveResult.Denied(SeatMoveDenial.NOT_FOUND)
        if (from == to) {
            return SeatMoveResult.Denied(SeatMoveDenial.SAME_SEAT)
        }
        if (
            from.leg != to.leg ||
            from.internalNumber != to.internalNumber
        ) {
            return SeatMoveResult.Denied(SeatMoveDenial.DIFFERENT_LEG)
        }
        if (
            sales.containsKey(to) ||
            reservations.containsKey(to)
        ) {
            return SeatMoveResult.Denied(SeatMoveDenial.TARGET_TAKEN)
        }
        // The origin seat is removed from its own map, so the moving passenger's current
        // assignment is not counted against the target for passenger.journey.
        val occupancy = if (fromIsSale) {
            SeatAvailability.conflictForSale(sales - from, reservations, to, passenger.journey)
        } else {
            SeatAvailability.conflictForReservation(sales, reservations - from, to, passenger.journey)
        }
        if (occupancy != null) {
            return SeatMoveResult.Denied(SeatMoveDenial.TARGET_TAKEN)
        }

        // Ledger efectivo del asiento de origen.
        val history = PassengerAdvanceLedger.historyFor(payments, tripId, from, passenger, closures)
        val effective = PaymentLedger.effective(history)
        val reason = "Cambio de asiento: ${seat(from)} → ${seat(to)}"

        val fromCycle = SeatAssignmentClosures.cycleFor(closures, tripId, from)
        val fromAdvanceId = PassengerAdvanceLedger.advanceIdFor(tripId, from, fromCycle)
        val toAdvanceId = PassengerAdvanceLedger.advanceIdFor(
            tripId,
            to,
            SeatAssignmentClosures.cycleFor(closures, tripId, to),
        )

        val ledgerUpdated = payments.toMutableList()
        var movedAdvance = false
        // For each qualifying record, the ledger gains a VOIDED reversal linked to it and a fresh
        // copy on the target. For example, a credited "Transf" payment ends up as the original,
        // its reversal and a target copy with reference "Transf · Traslado desde butaca 12 (...)".
        // A blank reference leaves only the transfer note.
        effective.filter { it.credits || it.awaitsVerification }.forEach { record ->
            if (ledgerUpdated.none { it.id == record.id }) {
                ledgerUpdated += record
            }
            ledgerUpdated += record.copy(
                id = PaymentIdentifiers.nextReversal(tripId, from),
                status = PaymentStatus.VOIDED,
                registeredByAccountId = actorAccountId,
                voidReason = reason,
                reversalOfPaymentId = record.id,
                atMillis = nowMillis,
            )
            // Only the origin's advance record keeps an advance id, the target's id for its
            // current cycle; every other record gets a new id.
            val targetId = if (record.id == fromAdvanceId) {
                toAdvanceId
            } else {
                PaymentIdentifiers.next(tripId, to)
            }
            ledgerUpdated += record.copy(
                id = targetId,
                seatKey = to,
                status = record.status,
                reference = listOf(record.reference, "Traslado desde ${seat(from)}")
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                reversalOfPaymentId = "",
                atMillis = nowMillis,
            )
            if (record.id == fromAdvanceId) {
                movedAdvance = true
            }
        }
        // Si el adelanto no se trasladó como cobro, el pasajero llega sin adelanto.
        val movedPassenger = if (passenger.advance > 0L && !movedAdvance) {
            passenger.copy(
                advance = 0L,
                registeredByAccountId = "",
            )
        } else {
            passenger
        }

        // Cierra los cobros del asiento de origen que aún no estaban cerrados.
        val closedIds = SeatAssignmentClosures.closedPaymentIds(closures, tripId, from)
        // This reads ledgerUpdated, so the reversals appended above, which keep the origin seat
        // key, are closed too. For example, closed {p1} and origin ids p1, p2, r2 give {p2, r2}.
        val fromSeatPaymentIds = PaymentLedger.forSeat(ledgerUpdated, tripId, from).map { it.id }
        val toClose = fromSeatPaymentIds.filter { it !in closedIds }.toSet()
        // When nothing new needs closing, no empty closure is appended.
        val updatedClosures = if (toClose.isEmpty()) {
            closures
        } else {
            closures + SeatAssignmentClosure(tripId, from, toClose, reason, actorAccountId, nowMillis)
        }

        // Only the map the passenger came from changes; the other is passed through unchanged.
        return SeatMoveResult.Moved(
            sales = if (fromIsSale) (sales - from) + (to to movedPassenger) else sales,
            reservations = if (fromIsSale) {
                reservations
            } else {
                (reservations - from) + (to to movedPassenger)
            },
            payments = ledgerUpdated,
            closures = updatedClosures,
            event = SeatEvent(
                tripId = tripId,
                seatKey = to,
                kind = SeatEventKind.SEAT_CHANGED,
                detail = "${seat(from)} → ${seat(to)}",
                actorAccountId = actorAccountId,
                atMillis = nowMillis,
            ),
        )
    }

    /**
     * Builds a label such as "butaca 12 (…)" with the deck name lowercased; it is used in void
     * reasons, references and the event detail.
     */
    private fun seat(key: SeatAssignmentKey): String {
        return "butaca ${key.seatNumber} (${SeatLabels.deck(key.deck).lowercase()})"
    }
}
