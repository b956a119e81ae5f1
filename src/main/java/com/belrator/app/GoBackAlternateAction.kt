/*
 * Wraps a call to goBack in an object with a no-argument invoke(), forwarding the same 32 inputs
 * in the same way as GoBackAction. State holders are passed by reference, so whatever goBack
 * writes into them is visible to everything else holding them. The screen, the two permission
 * flags and the trip list are captured once, when the action is constructed, and are never read
 * again from their source.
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
 * Constructor order follows the argument order of the call below. Only currentScreenPrevious (sent
 * as currentScreen) and navigationBackStackDelegate (sent as backStackDelegate) are renamed on the
 * way through. If the visible screen, the account permissions or the trip list can change while an
 * instance is held, that instance keeps passing the values it was built with. Recreate it, for
 * example on each recomposition that reads them, so goBack sees current inputs.
 */
internal class GoBackAlternateAction(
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
    // Each call forwards the same captured inputs again. Calling it twice gives goBack identical
    // arguments, and any difference between the two calls comes only from what the shared holders
    // contain at that moment.
    operator fun invoke() {
        // Named arguments tie each field to its goBack parameter regardless of position, which
        // keeps the long run of MutableState<Boolean> holders from being misassigned. Adding a
        // parameter to goBack means adding both a field and a named argument here.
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
