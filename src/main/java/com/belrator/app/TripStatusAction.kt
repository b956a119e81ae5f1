package com.belrator.app

import androidx.compose.runtime.MutableState

import com.belrator.app.accounts.LocalAccountSession
import com.belrator.app.cash.CashHandover
import com.belrator.app.cloud.CompanyRepository
import com.belrator.app.dashboard.UserRole
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.time.AppClock
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.TripStatusChange

import kotlinx.coroutines.CoroutineScope

/**
 * The lists, rosters, role, account and suspension flag are fixed when the callback is built, so
 * rebuild it when they change. The two MutableState holders are shared with the caller. Each call
 * appends trip, status and note to the captured arguments and returns changeTripStatus's result
 * unchanged.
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
