/*
 * Bundles the 32 inputs of goBack into one object whose invoke() makes the call, so a caller can
 * keep a single no-argument action instead of carrying every value itself. The constructor
 * captures the inputs, and invoke() passes each one straight through by name. The MutableState and
 * MutableIntState holders are handed over as the same objects, so anything goBack writes into them
 * is visible to every other holder of those states. The current screen, the two permission flags
 * and the trip list are fixed when the action is built.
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
 * Two fields reach goBack under different names: currentScreenPrevious becomes currentScreen and
 * navigationBackStackDelegate becomes backStackDelegate. Because currentScreenPrevious,
 * canOpenAccounts, canOpenMyAccount and trips are plain values, an instance built before the
 * screen, the permissions or the trip list change will still pass the older ones. Build a fresh
 * action whenever those inputs change.
 */
internal class GoBackAction(
    private val currentScreenPrevious: AppScreen,
    private val navigationBackStackDelegate: MutableState<List<NavigationSnapshot>>,
    private val canOpenAccounts: Boolean,
    private val canOpenMyAccount: Boolean,
    private val showAccountsDelegate: MutableState<Boolean>,
    private val showMyAccountDelegate: MutableState<Boolean>,
    private val showTransfersDelegate: MutableState<Boolean>,
    private val showPeopleDelegate: MutableState<Boolean>,
    private val showFleetDelegate: MutableState<Boolean>,
    private val showReceiptsDelegate: MutableState<Boolean>,
    private val showPassengersDelegate: MutableState<Boolean>,
    private val showPaymentsDelegate: MutableState<Boolean>,
    private val showExpensesDelegate: MutableState<Boolean>,
    private val showSettlementDelegate: MutableState<Boolean>,
    private val showSeatMapsDelegate: MutableState<Boolean>,
    private val showTripsDelegate: MutableState<Boolean>,
    private val showCashDelegate: MutableState<Boolean>,
    private val showTripTransfersDelegate: MutableState<Boolean>,
    private val showParcelsDelegate: MutableState<Boolean>,
    private val showAuditDelegate: MutableState<Boolean>,
    private val selectedSeatMapTripIdDelegate: MutableState<String?>,
    private val trips: List<Trip>,
    private val contextualTripDelegate: MutableState<Trip?>,
    private val requestedTripIdDelegate: MutableState<String?>,
    private val requestedTripDestinationNameDelegate: MutableState<String?>,
    private val tripNavigationRequestTokenDelegate: MutableIntState,
    private val requestedSeatKeyDelegate: MutableState<SeatAssignmentKey?>,
    private val cloud: CloudSessionRepository,
    private val entryErrorDelegate: MutableState<String?>,
    private val showRedeemDelegate: MutableState<Boolean>,
    private val codePreviewDelegate: MutableState<CodePreview?>,
    private val tripRemovalMessageDelegate: MutableState<String?>,
) {
    // Returns nothing. Repeated calls send goBack the same holders and values each time, and only
    // the contents of the holders can differ between calls.
    operator fun invoke() {
        // Every argument is named, so it binds by name rather than position and the many
        // same-typed MutableState<Boolean> holders cannot be silently swapped. A new goBack
        // parameter needs both a new constructor field and a matching named argument here.
        goBack(
            currentScreen = currentScreenPrevious,
            backStackDelegate = navigationBackStackDelegate,
            canOpenAccounts = canOpenAccounts,
            canOpenMyAccount = canOpenMyAccount,
            showAccountsDelegate = showAccountsDelegate,
            showMyAccountDelegate = showMyAccountDelegate,
            showTransfersDelegate = showTransfersDelegate,
            showPeopleDelegate = showPeopleDelegate,
            showFleetDelegate = showFleetDelegate,
            showReceiptsDelegate = showReceiptsDelegate,
            showPassengersDelegate = showPassengersDelegate,
            showPaymentsDelegate = showPaymentsDelegate,
            showExpensesDelegate = showExpensesDelegate,
            showSettlementDelegate = showSettlementDelegate,
            showSeatMapsDelegate = showSeatMapsDelegate,
            showTripsDelegate = showTripsDelegate,
            showCashDelegate = showCashDelegate,
            showTripTransfersDelegate = showTripTransfersDelegate,
            showParcelsDelegate = showParcelsDelegate,
            showAuditDelegate = showAuditDelegate,
            selectedSeatMapTripIdDelegate = selectedSeatMapTripIdDelegate,
            trips = trips,
            contextualTripDelegate = contextualTripDelegate,
            requestedTripIdDelegate = requestedTripIdDelegate,
            requestedTripDestinationNameDelegate = requestedTripDestinationNameDelegate,
            tripNavigationRequestTokenDelegate = tripNavigationRequestTokenDelegate,
            requestedSeatKeyDelegate = requestedSeatKeyDelegate,
            cloud = cloud,
            entryErrorDelegate = entryErrorDelegate,
            showRedeemDelegate = showRedeemDelegate,
            codePreviewDelegate = codePreviewDelegate,
            tripRemovalMessageDelegate = tripRemovalMessageDelegate,
        )
    }
}
