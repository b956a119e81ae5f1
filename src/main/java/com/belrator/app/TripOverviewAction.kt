package com.belrator.app

import com.belrator.app.accounts.AccountRecord
import com.belrator.app.cash.CashHandover
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.TripExpense
import com.belrator.app.fleet.Coach
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripOverview

/**
 * The rosters, role, account and lists are fixed when the callback is built. Every call computes
 * the given trip's overview from that same snapshot, so the callback must be rebuilt when any of
 * them change.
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
