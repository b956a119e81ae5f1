package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole
import com.belrator.app.payments.PassengerAdvanceLedger
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger

/**
 * The "remove this trip" operation. Given the facts about a trip's history
 * and the acting role, [remove] decides one of:
 *
 * - a **factory-fresh** trip (no records at all) is **deleted** outright by the
 *   structural editors;
 * - a trip with **records** is **archived** (reversible via [restore]), and only
 *   the **Owner** may do it;
 * - a role that may not perform the resolved action gets a labeled rejection
 *   ([TripRemovalDenial]) rather than a no-op, and nothing is removed unless the
 *   action both resolves and is authorized.
 *
 * Archiving is a **soft** remove: the trip and every record stay in the store,
 * the flagged trip is shelved out of the caller's operational list, and it
 * becomes read-only and restorable via [restore]. Everything here is pure over
 * plain values.
 */
object TripArchiving {

    /** A structural editor (Owner or Admin) may delete an empty trip. */
    fun canDeleteEmpty(role: UserRole): Boolean = TripPermissions.canDelete(role)

    /** Only the Owner may archive (and restore). */
    fun canArchive(role: UserRole): Boolean = role == UserRole.OWNER

    /**
     * Does [tripId] have any passenger, reservation, payment or seat closure?
     * A factory-fresh trip has none; those, plus the attached records, decide
     * whether removal deletes or archives.
     */
    fun hasMovements(
        tripId: String,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        seatClosures: List<SeatAssignmentClosure>,
    ): Boolean =
        passengerRoster.keys.any { it.tripId == tripId } ||
            reservationRoster.keys.any { it.tripId == tripId } ||
            payments.any { it.tripId == tripId } ||
            seatClosures.any { it.tripId == tripId }

    /**
     * Does [tripId] carry ANY record at all — movements or an [attached]
     * record? Folds [attached] into [hasMovements] so the delete-vs-archive
     * branch never silently deletes a trip that has records.
     */
    fun hasRecords(
        tripId: String,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        seatClosures: List<SeatAssignmentClosure>,
        attached: TripAttachedRecords,
    ): Boolean =
        hasMovements(tripId, passengerRoster, reservationRoster, payments, seatClosures) ||
            attached.anyFor(tripId)

    /**
     * Runs the "remove this trip" action for [role] over [trips].
     *
     * Resolution: a trip with any record is archivable; a factory-fresh one is
     * only deletable. Authorization: resolving `Archive` needs [canArchive]
     * (Owner) and resolving `Delete` needs [canDeleteEmpty] (editor) — so an
     * Admin on a record-bearing trip is denied rather than offered the
     * Owner-only archive.
     */
    fun remove(
        trips: List<Trip>,
        tripId: String,
        role: UserRole,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        seatClosures: List<SeatAssignmentClosure>,
        attached: TripAttachedRecords = TripAttachedRecords(),
    ): TripRemoval {
        // The existence and archived checks come before authorization. A caller of any role gets
        // NOT_FOUND or ALREADY_ARCHIVED rather than NOT_AUTHORIZED.
        val trip = trips.find { it.id == tripId } ?: return TripRemoval.Denied(TripRemovalDenial.NOT_FOUND)
        // An already-shelved trip has nothing to archive again.
        if (trip.archived) return TripRemoval.Denied(TripRemovalDenial.ALREADY_ARCHIVED)

        val hasRecords = hasRecords(tripId, passengerRoster, reservationRoster, payments, seatClosures, attached)
        // The action resolves first and is authorized second. An Admin on a trip with records gets
        // NOT_AUTHORIZED, while the same Admin on an empty trip may proceed to delete.
        val authorized = if (hasRecords) canArchive(role) else canDeleteEmpty(role)
        if (!authorized) return TripRemoval.Denied(TripRemovalDenial.NOT_AUTHORIZED)

        // The pending-money gates run only after authorization and only on the archive path. An
        // unauthorized role never learns about pending money.
        if (hasRecords) {
            // An unverified, not-reversed transfer on this trip blocks the archive.
            if (hasPendingTransfers(tripId, payments, passengerRoster)) {
                return TripRemoval.Denied(TripRemovalDenial.PENDING_TRANSFERS)
            }
            // The same gate for pending money under custody: an open parcel
            // transfer or cash handover blocks the archive.
            val pending = TripPendingMoney.of(tripId, attached.parcels, attached.cashHandovers)
            // Only the first blocking reason is reported, in a fixed order: ledger or advance
            // transfers, then parcel transfers, then cash handovers.
            if (pending.parcelTransfers > 0) {
                return TripRemoval.Denied(TripRemovalDenial.PENDING_PARCEL_TRANSFERS)
            }
            if (pending.cashHandovers > 0) {
                return TripRemoval.Denied(TripRemovalDenial.PENDING_CASH_HANDOVERS)
            }
        }

        // Archiving keeps every entry and its order and only flips one flag. With three trips,
        // archiving returns three trips with one flagged, and deleting returns two.
        return if (hasRecords) {
            TripRemoval.Archived(trips.map { if (it.id == tripId) it.copy(archived = true) else it })
        } else {
            // Every entry carrying this id is dropped, not just the first.
            TripRemoval.Deleted(trips.filter { it.id != tripId })
        }
    }

    /**
     * True when [tripId] has a transfer awaiting verification that has not been
     * reversed, either among [payments] or as the advance of a passenger in
     * [passengerRoster]. A payment counts as reversed when another payment names
     * its id in `reversalOfPaymentId`, so a REVERSED transfer does NOT block.
     */
    fun hasPendingTransfers(
        tripId: String,
        payments: List<PaymentRecord>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
    ): Boolean {
        // Reversals are collected from all payments, not just this trip's. A reversal filed under
        // another trip id still clears the transfer it names. Blank ids are filtered so ordinary
        // payments add no entry.
        val reversedIds = payments
            .filter { it.reversalOfPaymentId.isNotBlank() }
            .map { it.reversalOfPaymentId }
            .toSet()
        // For example, take transfer P1 awaiting verification and payment P2 with
        // reversalOfPaymentId = P1. P1 is in reversedIds, so it does not count as pending.
        val ledgerPending = payments.any {
            it.tripId == tripId && it.isTransfer && it.awaitsVerification && it.id !in reversedIds
        }
        // The ledger is checked first, and the roster is only scanned when no ledger transfer is
        // pending.
        if (ledgerPending) return true
        // A passenger's unverified advance transfer on this trip also blocks.
        return passengerRoster.any { (key, passenger) ->
            key.tripId == tripId &&
                PassengerAdvanceLedger.advanceRecord(tripId, key.seatKey, passenger).let { advance ->
                    advance != null && advance.isTransfer && advance.awaitsVerification && advance.id !in reversedIds
                }
        }
    }

    /** The trips you operate on: the not-archived ones. An archived trip drops
     * out of this list immediately (its records stay untouched). */
    fun operational(trips: List<Trip>): List<Trip> = trips.filter { !it.archived }

    /** The archived shelf — a separate projection of the same registry
     * (read-only, restorable only by the Owner). */
    fun archived(trips: List<Trip>): List<Trip> = trips.filter { it.archived }

    /**
     * The one exception: restoring lifts the archive flag (returning the trip to
     * the operational view, records untouched). [role] gates it the same way
     * archiving is gated — Owner-only — so an Admin reaching the view can't lift.
     */
    fun restore(trips: List<Trip>, tripId: String, role: UserRole): TripRemoval {
        // Unlike remove, the role is checked before lookup here. A non-Owner gets NOT_AUTHORIZED
        // even for an unknown id.
        if (!canArchive(role)) return TripRemoval.Denied(TripRemovalDenial.NOT_AUTHORIZED)
        val trip = trips.find { it.id == tripId } ?: return TripRemoval.Denied(TripRemovalDenial.NOT_FOUND)
        if (!trip.archived) return TripRemoval.Denied(TripRemovalDenial.NOT_ARCHIVED)
        // The Archived result is reused to carry the updated list, here with the flag cleared.
        // Order and all other entries are unchanged.
        return TripRemoval.Archived(trips.map { if (it.id == tripId) it.copy(archived = false) else it })
    }
}
