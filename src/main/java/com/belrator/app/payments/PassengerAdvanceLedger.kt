package com.belrator.app.payments

import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * The passenger's declared advance as a [PaymentRecord].
 *
 * This object owns that record's id and construction. The id is deterministic
 * from `(tripId, seatKey, cycle)`, so a persisted advance record and a virtual one
 * built from the passenger share identity.
 */
object PassengerAdvanceLedger {

    const val ADVANCE_PREFIX = "ADV"

    /** Deterministic, seat-scoped identity of an advance record. The base cycle
     *  keeps the bare id; later cycles append the cycle number. */
    fun advanceIdFor(tripId: String, seatKey: SeatAssignmentKey, cycle: Int = 1): String {
        val seat = PaymentIdentifiers.seatIdentity(tripId, seatKey)
        // For example, cycle 1 gives "ADV|<seat>" and cycle 3 gives "ADV|<seat>|3". Zero or
        // negative cycles also get the bare id.
        return if (cycle <= 1) "$ADVANCE_PREFIX|$seat" else "$ADVANCE_PREFIX|$seat|$cycle"
    }

    /**
     * The single construction of the advance [PaymentRecord], or null when the
     * passenger carries no advance:
     *
     * - Cash ('EFECTIVO') is [PaymentStatus.CONFIRMED]; a transfer stays
     *   [PaymentStatus.PENDING_VERIFICATION].
     * - The reference, receipt id and registrar are copied from the passenger.
     */
    fun advanceRecord(
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
        cycle: Int = 1,
    ): PaymentRecord? {
        // A zero or negative advance produces no record, virtual or persisted.
        if (passenger.advance <= 0L) return null
        return PaymentRecord(
            id = advanceIdFor(tripId, seatKey, cycle),
            tripId = tripId,
            seatKey = seatKey,
            amount = passenger.advance,
            method = passenger.paymentMethod,
            status = when (passenger.paymentMethod) {
                PaymentMethod.EFECTIVO -> PaymentStatus.CONFIRMED
                PaymentMethod.TRANSFERENCIA -> PaymentStatus.PENDING_VERIFICATION
            },
            reference = passenger.paymentReference,
            receiptId = passenger.paymentReceiptId,
            concept = PaymentConcept.ADELANTO,
            registeredByAccountId = passenger.registeredByAccountId,
        )
    }

    /**
     * Advance records of both rosters whose id is not yet present in [payments].
     */
    fun unwrittenAdvances(
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure>,
    ): List<PaymentRecord> {
        // Only ids are compared, so a stored row counts as written even if its amount or status
        // differs from the passenger's.
        val persisted = payments.mapTo(mutableSetOf()) { it.id }
        return (passengerRoster.entries + reservationRoster.entries)
            .mapNotNull { (key, passenger) ->
                advanceRecord(
                    key.tripId, key.seatKey, passenger,
                    SeatAssignmentClosures.cycleFor(closures, key.tripId, key.seatKey),
                )
            }
            .filter { it.id !in persisted }
    }

    /** True when this seat's advance row for its current cycle already exists in [payments]. */
    fun isMaterialized(
        payments: List<PaymentRecord>,
        tripId: String,
        seatKey: SeatAssignmentKey,
        closures: List<SeatAssignmentClosure> = emptyList(),
    ): Boolean {
        // The id is tied to the current cycle, so a row written for an earlier cycle does not
        // count as materialized.
        val advanceId = advanceIdFor(tripId, seatKey, SeatAssignmentClosures.cycleFor(closures, tripId, seatKey))
        return PaymentLedger.forSeat(payments, tripId, seatKey).any { it.id == advanceId }
    }

    /**
     * The seat's payment history for the passenger: the seat's records minus the
     * ones closed by [closures], with the declared advance added when it is not
     * already present, advance rows first.
     */
    fun historyFor(
        payments: List<PaymentRecord>,
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
        closures: List<SeatAssignmentClosure> = emptyList(),
    ): List<PaymentRecord> {
        val closedPaymentIds = SeatAssignmentClosures.closedPaymentIds(closures, tripId, seatKey)
        val seatRecords = PaymentLedger.forSeat(payments, tripId, seatKey)
            .filter { it.id !in closedPaymentIds }
        val advance = advanceRecord(
            tripId, seatKey, passenger, SeatAssignmentClosures.cycleFor(closures, tripId, seatKey),
        )
        // When the stored row exists it is kept instead of the virtual one, so its persisted
        // status and amount are what the history shows.
        val withAdvance = if (advance == null || seatRecords.any { it.id == advance.id }) {
            seatRecords
        } else {
            listOf(advance) + seatRecords
        }
        // sortedBy is stable, so advance rows and other rows each keep their relative order from
        // the seat's records.
        return withAdvance.sortedBy { if (it.id.startsWith("$ADVANCE_PREFIX|")) 0 else 1 }
    }
}
