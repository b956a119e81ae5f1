/*
 * Turns a back-navigation step into a callable object of type () -> Unit, so it can be handed to
 * code that only knows how to run a no-argument callback. The constructor fixes the screen being
 * left, the two access flags and the trip list, and also takes the Compose state holders that
 * goBack works on. Calling the object forwards all of them, unchanged and by name, to the
 * package-level goBack function. Because the holders are shared, goBack's reads and writes reach
 * the caller's live UI state.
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
 * The plain-valued fields (currentScreen, the two can-open flags and trips) are frozen at
 * construction, so an instance kept across a change in them passes stale values to goBack. The
 * state-holder fields stay current without rebuilding, since they are references to the same
 * holders the caller uses.
 */
internal class GoBackAction41(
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
    // Has no result and no logic beyond the forwarding call. Repeated calls reuse the captured
    // references each time.
    override operator fun invoke() {
        // Named arguments guard against swapping by position, since many of the parameters share
        // the MutableState<Boolean> type. A goBack parameter without a default would also need a
        // field here.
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
