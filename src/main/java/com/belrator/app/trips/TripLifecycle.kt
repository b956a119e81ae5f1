package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.TripLedgerView
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger

/**
 * Lifecycle of a trip, in order. A trip advances one status at a time; settled and
 * approved trips may be reopened back to pending settlement.
 */
object TripLifecycle {
    /** Position of each status in the work sequence. */
    fun orderOf(status: TripStatus): Int = when (status) {
        // These numbers decide direction only; change() compares them and never uses them as
        // offsets.
        TripStatus.PREPARATION -> 0
        TripStatus.IN_PROGRESS -> 1
        TripStatus.PENDING_SETTLEMENT -> 2
        TripStatus.SETTLED -> 3
        TripStatus.APPROVED -> 4
    }

    /** Immediate next status in the sequence, or null if the trip is approved. */
    fun nextOf(status: TripStatus): TripStatus? = when (status) {
        TripStatus.PREPARATION -> TripStatus.IN_PROGRESS
        TripStatus.IN_PROGRESS -> TripStatus.PENDING_SETTLEMENT
        TripStatus.PENDING_SETTLEMENT -> TripStatus.SETTLED
        TripStatus.SETTLED -> TripStatus.APPROVED
        TripStatus.APPROVED -> null
    }

    /**
     * Status a trip returns to when reopened from [status], or null if
     * there is no reopening for that status. SETTLED and APPROVED
     * return to PENDING_SETTLEMENT.
     */
    fun reopenTargetOf(status: TripStatus): TripStatus? = when (status) {
        TripStatus.SETTLED, TripStatus.APPROVED -> TripStatus.PENDING_SETTLEMENT
        else -> null
    }

    /** Whether [role] can move forward from [from]. Approved is terminal forward; editing after approval is reopening. */
    fun canAdvance(from: TripStatus, role: UserRole): Boolean = when (from) {
        TripStatus.APPROVED -> false
        else -> TripAccessPolicy.isStructuralEditor(role)
    }

    /**
     * Whether [role] can reopen (return) a trip that is in [from] (default
     * APPROVED, conservative). A structural editor may reopen a SETTLED trip;
     * from any other status only the owner may reopen.
     */
    fun canReopen(role: UserRole, from: TripStatus = TripStatus.APPROVED): Boolean = when (from) {
        // Reopening from APPROVED needs OWNER. An editor's right covers only SETTLED.
        TripStatus.SETTLED -> TripAccessPolicy.isStructuralEditor(role)
        else -> role == UserRole.OWNER
    }

    /**
     * Account that marked the trip as SETTLED (last record with that
     * result for [tripId]), or "" if it is not in the history.
     */
    fun settledBy(changes: List<TripStatusChange>, tripId: String): String =
        changes.lastOrNull { it.tripId == tripId && it.to == TripStatus.SETTLED }?.actorAccountId
            .orEmpty()

    /**
     * Pending amount to transfer for [tripId]: the sum of the pending amounts of
     * its ledger summaries.
     */
    fun pendingTransfersOf(
        tripId: String,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList(),
    ): Long = TripLedgerView
        .summaries(tripId, passengerRoster, reservationRoster, payments, closures)
        .sumOf { it.pendingAmount }

    /**
     * Attempt a transition from [trip] to [to] by [actorAccountId] ([role]).
     * Returns [TripStatusResult.Denied] with the reason, or [TripStatusResult.Applied]
     * with the updated trip and the change to record.
     *
     *  - forward: only to the next status, by a role that may advance. Settling is
     *    blocked while there are pending transfers, parcel transfers or cash handovers.
     *    A non-owner cannot approve a trip settled by the same account.
     *  - reopening (settled or approved→pending settlement): role allowed to reopen
     *    and non-blank [reason].
     */
    fun change(
        trip: Trip,
        to: TripStatus,
        role: UserRole,
        actorAccountId: String,
        reason: String = "",
        pendingTransfers: Long = 0,
        pendingParcelTransfers: Int = 0,
        pendingCashHandovers: Int = 0,
        nowMillis: Long = 0,
        settledByAccountId: String = "",
    ): TripStatusResult {
        // An archived trip accepts no transition in either direction, whatever the role.
        if (trip.archived) return TripStatusResult.Denied(TripStatusDenial.ARCHIVED)
        if (trip.status == to) return TripStatusResult.Denied(TripStatusDenial.ALREADY_IN_STATE)

        // A whitespace-only reason counts as blank. The trimmed text is what gets recorded.
        val clean = reason.trim()
        // Equal statuses were already rejected above, so this means strictly later in order;
        // anything earlier falls into the reopening branch. For example, APPROVED (4) to
        // PREPARATION (0) is a reopening whose target is not PENDING_SETTLEMENT, so it is denied
        // as INVALID_TRANSITION.
        val forward = orderOf(to) >= orderOf(trip.status)

        if (forward) {
            // Skipping a step is denied even for the owner. PREPARATION to SETTLED, for instance,
            // fails here before any role check.
            if (to != nextOf(trip.status)) {
                return TripStatusResult.Denied(TripStatusDenial.INVALID_TRANSITION)
            }
            if (!canAdvance(trip.status, role)) {
                return TripStatusResult.Denied(TripStatusDenial.NOT_AUTHORIZED)
            }
            // The three blockers are checked in this order, and only the first one that applies is
            // reported.
            if (to == TripStatus.SETTLED && pendingTransfers > 0) {
                return TripStatusResult.Denied(TripStatusDenial.PENDING_TRANSFERS)
            }
            if (to == TripStatus.SETTLED && pendingParcelTransfers > 0) {
                return TripStatusResult.Denied(TripStatusDenial.PENDING_PARCEL_TRANSFERS)
            }
            if (to == TripStatus.SETTLED && pendingCashHandovers > 0) {
                return TripStatusResult.Denied(TripStatusDenial.PENDING_CASH_HANDOVERS)
            }
            // The owner may approve a trip they settled themselves. For anyone else, the check
            // needs both account ids to be non-blank.
            if (to == TripStatus.APPROVED && role != UserRole.OWNER) {
                // A blank settler account never blocks approval.
                val bothIdentified = actorAccountId.isNotBlank() && settledByAccountId.isNotBlank()
                if (bothIdentified && settledByAccountId == actorAccountId) {
                    return TripStatusResult.Denied(TripStatusDenial.SELF_APPROVAL)
                }
            }
        } else {
            if (to != reopenTargetOf(trip.status)) {
                return TripStatusResult.Denied(TripStatusDenial.INVALID_TRANSITION)
            }
            // Authorization is checked before the reason, so an unauthorized caller gets
            // REOPEN_NOT_AUTHORIZED even when the reason is blank.
            if (!canReopen(role, trip.status)) {
                return TripStatusResult.Denied(TripStatusDenial.REOPEN_NOT_AUTHORIZED)
            }
            if (clean.isBlank()) return TripStatusResult.Denied(TripStatusDenial.REASON_REQUIRED)
        }

        // Only the status changes. The record keeps the previous status from the unmodified trip.
        val applied = trip.copy(status = to)
        val change = TripStatusChange(
            trip.id,
            trip.status,
            to,
            actorAccountId,
            clean,
            nowMillis,
        )
        return TripStatusResult.Applied(applied, change)
    }

    /** Records of [tripId], most recent first. */
    fun historyOf(changes: List<TripStatusChange>, tripId: String): List<TripStatusChange> =
        changes.filter { it.tripId == tripId }.sortedByDescending { it.atMillis }
}
