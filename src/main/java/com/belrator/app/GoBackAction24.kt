/*
 * Bundles the current screen, two permission flags, the trips list, the cloud session repository
 * and many Compose state holders into one no-argument function object. Back navigation can then be
 * handed to any caller that expects a () -> Unit, and run later without that caller knowing the 32
 * values. The constructor takes everything once. invoke adds no logic and returns nothing: it
 * passes each stored value straight to the unqualified top-level goBack in this package. This is
 * an ordinary class, not a data class, so two instances built from equal arguments still compare
 * unequal by identity.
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

// Back-navigation callback that forwards the captured screen state to goBack.
internal class GoBackAction24(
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
    private val tripRemovalMessage: MutableState<String?>,
) : () -> Unit {
    // Each call passes the same objects. The MutableState holders are read live, but
    // currentScreen, canOpenAccounts, canOpenMyAccount and the trips list reference are
    // fixed when this object is built, so an instance kept too long still passes the screen and
    // permissions it was created with.
    override fun invoke() {
        // The arguments are positional, so their order must match goBack's parameter list exactly.
        // Seventeen of them are MutableState<Boolean>, so swapping two neighbours such as
        // showSeatMaps and showTrips would still compile but hand goBack the wrong flag holder.
        // The same risk applies to canOpenAccounts and canOpenMyAccount, which are both Boolean,
        // and to the MutableState<String?> holders such as selectedSeatMapTripId, requestedTripId,
        // entryError and tripRemovalMessage.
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
            tripRemovalMessage,
        )
    }
}
