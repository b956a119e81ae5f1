package com.belrator.app.persistence

import com.belrator.app.attachments.ReceiptArchiveEntry
import com.belrator.app.audit.SeatEvent
import com.belrator.app.cash.CashHandover
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.TripExpense
import com.belrator.app.fleet.Coach
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.SettlementSubmission
import com.belrator.app.people.Person
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripStatusChange

/**
 * The immutable slice of app state that is persisted locally. Every collection defaults to empty.
 */
data class LocalAppState(
    val trips: List<Trip> = emptyList(),
    val passengerRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
    val reservationRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
    val quarantinedAssignments: List<QuarantinedAssignment> = emptyList(),
    val payments: List<PaymentRecord> = emptyList(),
    val seatClosures: List<SeatAssignmentClosure> = emptyList(),
    val people: List<Person> = emptyList(),
    val tripStatusChanges: List<TripStatusChange> = emptyList(),
    val coaches: List<Coach> = emptyList(),
    val expenses: List<TripExpense> = emptyList(),
    val cashHandovers: List<CashHandover> = emptyList(),
    val parcels: List<TripParcel> = emptyList(),
    val receiptArchives: List<ReceiptArchiveEntry> = emptyList(),
    val expenseReviews: List<ExpenseReview> = emptyList(),
    val settlementSubmissions: List<SettlementSubmission> = emptyList(),
    val seatEvents: List<SeatEvent> = emptyList(),
)
