/*
 * Steps back by rewriting the shared MutableState holders the caller draws from, not by popping a
 * screen stack of its own. On the code screen it clears the entry state and returns before
 * anything else is read. Elsewhere it picks a target snapshot, pops one entry off
 * navigationBackStack, copies the target's sixteen show flags onto the holders in matching order,
 * restores the seat-map trip and contextual trip, and clears every pending trip request.
 */
package com.belrator.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.CloudSession
import com.belrator.app.cloud.CloudSessionRepository
import com.belrator.app.cloud.CodePreview
import com.belrator.app.navigation.AppScreen
import com.belrator.app.navigation.NavigationSnapshot
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.trips.Trip

/**
 * One step back. From the code screen: back to the entry (a Google account without a company
 * signs out). In the member area: the last snapshot of [navigationBackStack], with the accounts
 * and my-account flags only where still allowed; with nothing stacked, the screen's parent
 * ([AppScreen.previous]). Trip requests are cleared and the trips screen is told to start over.
 */
internal fun goBack(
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
    tripRemovalMessage: MutableState<String?>,
) {
    if (currentScreen == AppScreen.ACCOUNT_ACTIVATION) {
        showRedeem.value = false
        codePreview.value = null
        entryError.value = null
        // Only a session without a company is signed out; a member session stays signed in.
        if (cloud.session.value is CloudSession.WithoutCompany) cloud.signOut()
        return
    }
    val flags = listOf(
        showAccounts, showMyAccount, showTransfers, showPeople, showFleet, showReceipts, showPassengers,
        showPayments, showExpenses, showSettlement, showSeatMaps, showTrips, showCash, showTripTransfers,
        showParcels, showAudit,
    )
    val stack = navigationBackStack.value
    // An empty stack makes lastOrNull null, so the target is built from the parent screen instead;
    // the top snapshot first passes through permittedFor with the two permission flags.
    val target = stack.lastOrNull()?.permittedFor(canOpenAccounts, canOpenMyAccount)
        ?: when (currentScreen.previous()) {
            // The fallback snapshot sets only showTrips and leaves every other field at
            // NavigationSnapshot's defaults.
            AppScreen.TRIPS -> NavigationSnapshot(showTrips = true)
            AppScreen.DASHBOARD -> NavigationSnapshot()
            // Home and the entry have nothing behind them.
            else -> return
        }
    // The early return in the else branch above leaves the stack untouched; dropLast on an empty
    // list gives an empty list, so the fallback path is harmless. Example: stack [A, B] with B as
    // target becomes [A].
    navigationBackStack.value = stack.dropLast(1)
    val values = listOf(
        target.showAccounts, target.showMyAccount, target.showTransfers, target.showPeople, target.showFleet,
        target.showReceipts, target.showPassengers, target.showPayments, target.showExpenses, target.showSettlement,
        target.showSeatMaps, target.showTrips, target.showCash, target.showTripTransfers, target.showParcels,
        target.showAudit,
    )
    // zip pairs by position, so flags and values must list the screens in the same order;
    // otherwise a flag takes another screen's value, and a shorter list would leave trailing flags
    // unchanged.
    flags.zip(values).forEach { (flag, value) -> flag.value = value }
    selectedSeatMapTripId.value = target.selectedTripId
    // When no trip in trips has the snapshot's id, contextualTrip becomes null.
    contextualTrip.value = trips.find { it.id == target.contextualTripId }
    requestedTripId.value = null
    requestedTripDestinationName.value = null
    requestedSeatKey.value = null
    tripRemovalMessage.value = null
    tripNavigationRequestToken.intValue++
}
