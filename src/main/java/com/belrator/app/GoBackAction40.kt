/*
 * Packages everything one back-navigation step needs into an object that can be called as a plain
 * no-argument function, so it can be passed to any caller expecting () -> Unit. Construction
 * captures the current screen, two access flags, the trip list and many Compose state holders.
 * Each invoke passes all of them unchanged to the package-level goBack function. The state holders
 * are shared references, so goBack reads and writes the caller's live state, while the plain
 * values stay as they were at construction.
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

/**
 * currentScreen, canOpenAccounts, canOpenMyAccount and the trips reference are ordinary vals, so
 * an instance built before they change still passes the old values, and a fresh instance is needed
 * to pick up new ones. The MutableState and MutableIntState fields need no rebuild, because any
 * write through them is seen by everyone holding the same holder.
 */
internal class GoBackAction40(
    private val currentScreen: AppScreen,
    private val navigationBackStack: MutableState<List<NavigationSnapshot>>,
    private val canOpenAccounts: Boolean,
    private val canOpenMyAccount: Boolean,
    private val showAccounts: MutableState<Boolean>,
    private val showMyAccount: MutableState<Boolean>,
    private val showTransfers: MutableState<Boolean>,
    private val showPeople: MutableState<Boolean>,
    private val showFleet: MutableState<Boolean>,
    private val showReceipts: MutableState<Boolean>,
    private val showPassengers: MutableState<Boolean>,
    private val showPayments: MutableState<Boolean>,
    private val showExpenses: MutableState<Boolean>,
    private val showSettlement: MutableState<Boolean>,
    private val showSeatMaps: MutableState<Boolean>,
    private val showTrips: MutableState<Boolean>,
    private val showCash: MutableState<Boolean>,
    private val showTripTransfers: MutableState<Boolean>,
    private val showParcels: MutableState<Boolean>,
    private val showAudit: MutableState<Boolean>,
    private val selectedSeatMapTripId: MutableState<String?>,
    private val trips: List<Trip>,
    private val contextualTrip: MutableState<Trip?>,
    private val requestedTripId: MutableState<String?>,
    private val requestedTripDestinationName: MutableState<String?>,
    private val tripNavigationRequestToken: MutableIntState,
    private val requestedSeatKey: MutableState<SeatAssignmentKey?>,
    private val cloud: CloudSessionRepository,
    private val entryError: MutableState<String?>,
    private val showRedeem: MutableState<Boolean>,
    private val codePreview: MutableState<CodePreview?>,
    private val tripRemovalMessage: MutableState<String?>
) : () -> Unit {
    // Adds no logic of its own and returns nothing. It can be called any number of times, and each
    // call forwards the same captured references.
    override operator fun invoke() {
        // Every argument is named, so the many same-typed Boolean flags and MutableState<Boolean>
        // holders cannot be swapped by position. A new goBack parameter without a default must
        // also be added here, with a matching constructor field.
        goBack(
            currentScreen = currentScreen,
            navigationBackStack = navigationBackStack,
            canOpenAccounts = canOpenAccounts,
            canOpenMyAccount = canOpenMyAccount,
            showAccounts = showAccounts,
            showMyAccount = showMyAccount,
            showTransfers = showTransfers,
            showPeople = showPeople,
            showFleet = showFleet,
            showReceipts = showReceipts,
            showPassengers = showPassengers,
            showPayments = showPayments,
            showExpenses = showExpenses,
            showSettlement = showSettlement,
            showSeatMaps = showSeatMaps,
            showTrips = showTrips,
            showCash = showCash,
            showTripTransfers = showTripTransfers,
            showParcels = showParcels,
            showAudit = showAudit,
            selectedSeatMapTripId = selectedSeatMapTripId,
            trips = trips,
            contextualTrip = contextualTrip,
            requestedTripId = requestedTripId,
            requestedTripDestinationName = requestedTripDestinationName,
            tripNavigationRequestToken = tripNavigationRequestToken,
            requestedSeatKey = requestedSeatKey,
            cloud = cloud,
            entryError = entryError,
            showRedeem = showRedeem,
            codePreview = codePreview,
            tripRemovalMessage = tripRemovalMessage
        )
    }
}
