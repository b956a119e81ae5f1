/*
 * Changes a trip's status and saves the change to the cloud. tripStatusAction binds the shared
 * state and returns a callback taking a trip, a target status and a note. changeTripStatus first
 * checks the company's suspension, then the active account. It then resolves the latest version of
 * the trip, gathers the counts of pending money and lets TripLifecycle decide. An applied change
 * is saved asynchronously in uiScope, with cloudSaving set to true before the save starts and back
 * to false after it.
 */
package com.belrator.app

import androidx.compose.runtime.MutableState

import com.belrator.app.accounts.LocalAccountSession
import com.belrator.app.cash.CashHandover
import com.belrator.app.cloud.CloudMessages
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.dashboard.UserRole
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.time.AppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripLifecycle
import com.belrator.app.trips.TripPendingMoney
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange
import com.belrator.app.trips.TripStatusDenial
import com.belrator.app.trips.TripStatusMessages
import com.belrator.app.trips.TripStatusResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The trips list is captured when the callback is built; changeTripStatus uses it to find the
 * trip's current version.
 */
internal fun tripStatusAction(
    trips: List<Trip>,
    parcels: List<TripParcel>,
    cashHandovers: List<CashHandover>,
    activeAccount: LocalAccountSession?,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    seatClosures: List<SeatAssignmentClosure>,
    tripStatusChanges: List<TripStatusChange>,
    appClock: AppClock,
    selectedRole: UserRole,
    company: CompanyRepository,
    cloudSaveError: MutableState<String?>,
    companySuspended: Boolean,
    usageStoppedNotice: String,
    uiScope: CoroutineScope,
    cloudSaving: MutableState<Boolean>
): (Trip, TripStatus, String) -> String? = { trip, status, note ->
    changeTripStatus(
        trips,
        parcels,
        cashHandovers,
        activeAccount,
        passengerRoster,
        reservationRoster,
        payments,
        seatClosures,
        tripStatusChanges,
        appClock,
        selectedRole,
        company,
        cloudSaveError,
        companySuspended,
        usageStoppedNotice,
        uiScope,
        cloudSaving,
        trip,
        status,
        note
    )
}

/**
 * Applies [TripLifecycle.change] to the current version of [trip] and saves the change through
 * [company]. Answers the refusal's text, or null once the save is on its way; the save's own
 * refusal lands in [cloudSaveError]. A company stopped by its usage answers [usageStoppedNotice].
 */
internal fun changeTripStatus(
    trips: List<Trip>,
    parcels: List<TripParcel>,
    cashHandovers: List<CashHandover>,
    activeAccount: LocalAccountSession?,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    payments: List<PaymentRecord>,
    seatClosures: List<SeatAssignmentClosure>,
    tripStatusChanges: List<TripStatusChange>,
    appClock: AppClock,
    selectedRole: UserRole,
    company: CompanyRepository,
    cloudSaveError: MutableState<String?>,
    companySuspended: Boolean,
    usageStoppedNotice: String,
    uiScope: CoroutineScope,
    cloudSaving: MutableState<Boolean>,
    trip: Trip,
    status: TripStatus,
    note: String,
): String? {
    // Suspension is checked first, so a suspended company gets the notice even when no account is
    // active.
    if (companySuspended) return usageStoppedNotice
    // Without an active session, the callback answers with the not-authorized text before
    // computing anything else.
    val actor = activeAccount ?: return TripStatusMessages.text(TripStatusDenial.NOT_AUTHORIZED)
    // The passed trip may be stale, so the version with the same id in trips is preferred; the
    // passed trip is used only when no version matches.
    val current = trips.firstOrNull { it.id == trip.id } ?: trip
    // One call gives both the pending parcel transfers and the pending cash handovers. Pending
    // seat transfers are counted separately below.
    val pendingMoney = TripPendingMoney.of(current.id, parcels, cashHandovers)
    // settledByAccountId is read from this trip's history of status changes, and the time comes
    // from appClock.
    val result = TripLifecycle.change(
        trip = current,
        to = status,
        role = selectedRole,
        actorAccountId = actor.accountId,
        reason = note,
        pendingTransfers = TripLifecycle.pendingTransfersOf(current.id, passengerRoster, reservationRoster, payments, seatClosures),
        pendingParcelTransfers = pendingMoney.parcelTransfers,
        pendingCashHandovers = pendingMoney.cashHandovers,
        nowMillis = appClock.now(),
        settledByAccountId = TripLifecycle.settledBy(tripStatusChanges, current.id),
    )
    // A denial returns its text without saving and leaves cloudSaving untouched.
    return when (result) {
        is TripStatusResult.Denied -> TripStatusMessages.text(result.reason)
        is TripStatusResult.Applied -> {
            // The flag is set synchronously, so the UI shows the save in progress before the
            // coroutine starts.
            cloudSaving.value = true
            uiScope.launch {
                val saved = company.saveTripStatus(result.change)
                // The error is overwritten on every save: only a Denied result leaves text, so any
                // other result clears an earlier error.
                cloudSaveError.value = (saved as? CloudResult.Denied)?.let { CloudMessages.text(it.denial) }
                cloudSaving.value = false
            }
            // Null means the change was accepted and its save has started, not that the save has
            // finished.
            null
        }
    }
}
