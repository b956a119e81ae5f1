/*
 * Packs the state needed for one back navigation into an object that can be passed wherever a
 * plain () -> Unit callback is expected. The constructor captures every value once, and invoke
 * hands all of them to goBack, which does the actual work. Nothing here reads or changes the state
 * itself. The effect of a call therefore depends only on goBack and on the values held at that
 * moment.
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
 * The two Boolean permission flags, currentScreen and the trips reference stay fixed at
 * construction. Each MutableState and MutableIntState is a shared holder whose current value
 * goBack sees when invoked.
 */
internal class NavigateBackAfterPasswordChange(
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
    // Takes no arguments, so any caller of a () -> Unit can run it, and each call repeats goBack
    // with the same captured holders.
    override fun invoke() {
        // Arguments are positional and many share the type MutableState<Boolean>. Reordering
        // fields here or in goBack can still compile while sending one screen flag into another's
        // slot.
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
}
