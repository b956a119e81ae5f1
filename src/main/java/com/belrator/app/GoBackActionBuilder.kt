/*
 * Builds the back-navigation callback, a closure that takes no arguments and hands every captured
 * value to goBack. Most arguments are Compose state holders, so any changes goBack makes to them
 * reach their observers. currentScreen, the two permission flags, trips and cloud are fixed when
 * the closure is built.
 */
package com.belrator.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.CodePreview
import com.belrator.app.navigation.AppScreen
import com.belrator.app.navigation.NavigationSnapshot
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.trips.Trip

import kotlin.Unit

/**
 * The arguments go to goBack by position, so this order must match goBack's parameter list. The
 * closure holds the screen, flags and trip list as they were at build time, so it must be rebuilt
 * when they change. Otherwise a later call would act on stale values.
 */
internal fun goBackAction(
    currentScreen: AppScreen,
    navigationBackStack: MutableState<List<NavigationSnapshot>>,
    canOpenAccounts: Boolean,
    canOpenMyAccount: Boolean,
    showAccounts: MutableState<Boolean>,
    showMyAccount: MutableState<Boolean>,
    showTransfers: MutableState<Boolean>,
    showPeople: MutableState<Boolean>,
    showFleet: MutableState<Boolean>,
    showReceipts: MutableState<Boolean>,
    showPassengers: MutableState<Boolean>,
    showPayments: MutableState<Boolean>,
    showExpenses: MutableState<Boolean>,
    showSettlement: MutableState<Boolean>,
    showSeatMaps: MutableState<Boolean>,
    showTrips: MutableState<Boolean>,
    showCash: MutableState<Boolean>,
    showTripTransfers: MutableState<Boolean>,
    showParcels: MutableState<Boolean>,
    showAudit: MutableState<Boolean>,
    selectedSeatMapTripId: MutableState<String?>,
    trips: List<Trip>,
    contextualTrip: MutableState<Trip?>,
    requestedTripId: MutableState<String?>,
    requestedTripDestinationName: MutableState<String?>,
    tripNavigationRequestToken: MutableIntState,
    requestedSeatKey: MutableState<SeatAssignmentKey?>,
    cloud: CloudSessionRepository,
    entryError: MutableState<String?>,
    showRedeem: MutableState<Boolean>,
    codePreview: MutableState<CodePreview?>,
    tripRemovalMessage: MutableState<String?>
): () -> Unit = {
    goBack(
        currentScreen,
        navigationBackStack,
        canOpenAccounts,
        canOpenMyAccount,
        showAccounts,
        showMyAccount,
        showTransfers,
        showPeople,
        showFleet,
        showReceipts,
        showPassengers,
        showPayments,
        showExpenses,
        showSettlement,
        showSeatMaps,
        showTrips,
        showCash,
        showTripTransfers,
        showParcels,
        showAudit,
        selectedSeatMapTripId,
        trips,
        contextualTrip,
        requestedTripId,
        requestedTripDestinationName,
        tripNavigationRequestToken,
        requestedSeatKey,
        cloud,
        entryError,
        showRedeem,
        codePreview,
        tripRemovalMessage
    )
}
