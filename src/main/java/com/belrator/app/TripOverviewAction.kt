/*
 * Computes the figures on a trip's card from rosters, payments, expenses, parcels, cash handovers
 * and coaches. tripOverviewAction binds all the shared data once and returns a function of the
 * trip alone, so one closure can serve every trip in a list. tripOverviewOf shows each figure only
 * when the account's capability on that trip, or the selected role, allows it.
 */
package com.belrator.app

import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountTripAccess
import com.belrator.app.cash.CashHandover
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseLedger
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.ExpenseReviews
import com.belrator.app.expenses.TripExpense
import com.belrator.app.fleet.Coach
import com.belrator.app.fleet.CoachResolver
import com.belrator.app.navigation.DrawerDestination
import com.belrator.app.parcels.ParcelLedger
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.ParcelTransferInbox
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.TransferInbox
import com.belrator.app.payments.TripLedgerView
import com.belrator.app.persistence.TripScopedRoster
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripCapability
import com.belrator.app.trips.TripOverview
import com.belrator.app.trips.TripOverviews
import com.belrator.app.trips.TripPendingMoney

/**
 * The closure keeps the arguments given here and recomputes the whole overview on every call; it
 * caches nothing between trips.
 */
internal fun tripOverviewAction(
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    selectedRole: UserRole,
    currentAccountRecord: AccountRecord?,
    payments: List<PaymentRecord>,
    seatClosures: List<SeatAssignmentClosure>,
    cashHandovers: List<CashHandover>,
    coaches: List<Coach>,
    expenses: List<TripExpense>,
    expenseReviews: List<ExpenseReview>,
    parcels: List<TripParcel>
): (Trip) -> TripOverview = { trip ->
    tripOverviewOf(
        passengerRoster,
        reservationRoster,
        selectedRole,
        currentAccountRecord,
        payments,
        seatClosures,
        cashHandovers,
        coaches,
        expenses,
        expenseReviews,
        parcels,
        trip
    )
}

/**
 * The numbers of [trip]'s card as [currentAccountRecord] may see them: seats sold and reserved
 * over its coach's seats; the seats' money where the account collects payments; the transfers to
 * verify for an editor; and one line for each of the trip's expenses, parcels and cash the account
 * works with.
 */
internal fun tripOverviewOf(
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    selectedRole: UserRole,
    currentAccountRecord: AccountRecord?,
    payments: List<PaymentRecord>,
    seatClosures: List<SeatAssignmentClosure>,
    cashHandovers: List<CashHandover>,
    coaches: List<Coach>,
    expenses: List<TripExpense>,
    expenseReviews: List<ExpenseReview>,
    parcels: List<TripParcel>,
    trip: Trip,
): TripOverview {
    // Every capability check is for this trip and this account, so the same account can see
    // different figures on different trips.
    val may = { capability: TripCapability -> AccountTripAccess.hasCapability(trip, currentAccountRecord, capability) }
    // Both rosters, narrowed to this trip's id, feed seatCounts. Its first component is read as
    // sold and its second as reserved.
    val (sold, reserved) = TripOverviews.seatCounts(TripScopedRoster.entriesFor(passengerRoster, reservationRoster, trip.id))
    val tripParcels = ParcelLedger.forTrip(parcels, trip.id)
    // buildMap keeps insertion order, so the facts come out as expenses, parcels, cash. A fact the
    // account may not see is left out entirely, and the map can be empty.
    val facts = buildMap {
        if (may(TripCapability.REGISTER_EXPENSES)) {
            // The expense total counts only the trip's expenses that ExpenseReviews.countable
            // keeps.
            val countable = ExpenseReviews.countable(ExpenseLedger.forTrip(expenses, trip.id), expenseReviews)
            put(DrawerDestination.TRIP_EXPENSES, "Gastos ${PesoAmountFormat.format(ExpenseLedger.total(countable))}")
        }
        // A trip with no parcels gets no parcel line, even for an account that collects payments.
        if (may(TripCapability.COLLECT_PAYMENTS) && tripParcels.isNotEmpty()) {
            // The count covers only effective parcels that are not collections, while the amount
            // owed is taken from all of the trip's parcels. For example, three effective parcels,
            // one of which is a collection, count as two.
            put(
                DrawerDestination.TRIP_PARCELS,
                TripOverviews.count(ParcelLedger.effective(tripParcels).count { !it.isCollection }, "bulto", "bultos") +
                    " · por cobrar ${PesoAmountFormat.format(ParcelLedger.outstandingTotal(tripParcels))}",
            )
        }
        // This is computed from the full parcel list scoped by trip id, before the capability
        // check. A count of zero adds no cash line.
        val pendingCash = TripPendingMoney.of(trip.id, parcels, cashHandovers).cashHandovers
        if (may(TripCapability.MANAGE_CASH) && pendingCash > 0) {
            put(DrawerDestination.TRIP_CASH, TripOverviews.count(pendingCash, "entrega de caja sin confirmar", "entregas de caja sin confirmar"))
        }
    }
    // Capacity is 0 when no coach resolves for the trip.
    return TripOverview(
        sold = sold,
        reserved = reserved,
        capacity = CoachResolver.coachFor(trip, coaches)?.seatCount ?: 0,
        money = if (may(TripCapability.COLLECT_PAYMENTS)) {
            // Money is null rather than zero when the account may not collect payments, so
            // "hidden" stays distinct from "nothing owed".
            TripOverviews.money(TripLedgerView.summaries(trip.id, passengerRoster, reservationRoster, payments, seatClosures))
        } else null,
        transfersToVerify = if (TripAccessPolicy.isStructuralEditor(selectedRole)) {
            // This depends on the selected role, not on the account's capability. Seat-payment
            // transfers and parcel transfers pending for this trip alone are added together: for
            // example, 2 + 1 gives 3. Other roles get 0.
            TransferInbox.pending(selectedRole, listOf(trip), passengerRoster, reservationRoster, payments, seatClosures).size +
                ParcelTransferInbox.pending(parcels, listOf(trip)).size
        } else 0,
        facts = facts,
    )
}
