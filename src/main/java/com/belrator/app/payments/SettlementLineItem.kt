/*
 * Renders the settlement line at a list index as a PersonSummaryCard, with a SettlementLineCard
 * for the same account as its trailing content. The per-account figures come from tripHandovers
 * through CashLedger, remainingOf and handsOver, and from the maps keyed by account id. The
 * expanded state is shared across rows through openAccount. It holds a single expand key, and each
 * row compares that key with its own.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashLedger
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.TripParcel
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip

// One settlement line: a person summary card that expands into the full settlement card.
class SettlementLineItem(
    private val items: List<Any?>,
    private val accountNames: Map<String, String>,
    private val accountRoles: Map<String, UserRole>,
    private val tripHandovers: List<CashHandover>,
    private val latestSubmissions: Map<String, SettlementSubmission>,
    private val openAccount: MutableState<String?>,
    private val cashHandovers: List<CashHandover>,
    private val trip: Trip,
    private val expensesByAccount: Map<String, List<TripExpense>>,
    private val settlementHistory: List<PaymentRecord>,
    private val parcels: List<TripParcel>,
    private val passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    private val attachments: AttachmentStore?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry of items must be a SettlementLine, or this cast throws.
        val line = items[index] as SettlementLine
        // Lines without an account share one expand key.
        val accountId = line.accountId.ifBlank { "sin-cuenta" }
        // The role, submission and ledger figures are looked up by the raw accountId, but
        // expansion uses the substituted key. As a result, all blank-account lines expand and
        // collapse together. The toggle is remembered per openAccount and expand key.
        PersonSummaryCard(
            line = line,
            accountNames = accountNames,
            role = accountRoles[line.accountId],
            remaining = remainingOf(tripHandovers, line),
            handsOver = handsOver(accountRoles, line),
            handedOver = CashLedger.handedOverBy(tripHandovers, line.accountId),
            floatReceived = CashLedger.floatReceivedBy(tripHandovers, line.accountId),
            submission = latestSubmissions[line.accountId],
            expanded = openAccount.value == accountId,
            onToggle = remember(openAccount, accountId) { OpenAccountToggle(accountId, openAccount) },
        ) {
            // The card computes floatReceived, remainingOf and handsOver again instead of taking
            // the summary's values. Its movements are built from cashHandovers with this trip's
            // id, while the figures above use tripHandovers.
            SettlementLineCard(
                line = line,
                accountNames = accountNames,
                floatReceived = CashLedger.floatReceivedBy(tripHandovers, line.accountId),
                stillToHandOver = remainingOf(tripHandovers, line),
                movements = SettlementMovements.forAccount(cashHandovers, trip.id, line.accountId),
                handsOver = handsOver(accountRoles, line),
                submission = latestSubmissions[line.accountId],
                expenseItems = expensesByAccount[line.accountId].orEmpty(),
                breakdown = SettlementBreakdown.forAccount(
                    history = settlementHistory,
                    parcels = parcels,
                    tripId = trip.id,
                    accountId = line.accountId,
                    passengerName = remember(passengerRoster, trip) {
                        // The lookup is remembered on passengerRoster and trip, so
                        // SettlementBreakdown receives the same lookup object on each
                        // recomposition until either of them changes.
                        PassengerNameLookup(passengerRoster, trip)
                    },
                ),
                attachments = attachments,
            )
        }
    }
}
