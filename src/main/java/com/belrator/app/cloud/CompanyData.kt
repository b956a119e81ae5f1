package com.belrator.app.cloud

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
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripStatusChange

/** Espejo de los datos de una empresa. */
data class CompanyData(
    val trips: List<Trip> = emptyList(),
    val coaches: List<Coach> = emptyList(),
    val passengerRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
    val reservationRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
    val people: List<Person> = emptyList(),
    /** Bitácora de eventos de asientos de la empresa. */
    val seatEvents: List<SeatEvent> = emptyList(),
    /** Bitácora de cambios de estado de viaje. */
    val tripStatusChanges: List<TripStatusChange> = emptyList(),
    /** True una vez que se cargaron los viajes (incluso si la lista está vacía). */
    val tripsLoaded: Boolean = false,
    // Cobros registrados.
    val payments: List<PaymentRecord> = emptyList(),
    // Gastos de viaje.
    val expenses: List<TripExpense> = emptyList(),
    val expenseReviews: List<ExpenseReview> = emptyList(),
    // Bultos / encomiendas.
    val parcels: List<TripParcel> = emptyList(),
    // Rendición de efectivo en mano por viaje.
    val cashHandovers: List<CashHandover> = emptyList(),
    // Cierres de asignación de asiento.
    val seatClosures: List<SeatAssignmentClosure> = emptyList(),
    // Liquidaciones enviadas.
    val settlementSubmissions: List<SettlementSubmission> = emptyList(),
    /** Cambios aún pendientes de subir. */
    val pendingUploads: Int = 0,
    /** Escrituras que no se pudieron subir. */
    val notUploaded: List<NotUploaded> = emptyList(),
    /** Asientos con cambios en cola. */
    val pendingSeats: Set<TripSeatAssignmentKey> = emptySet(),
    /** Nombre visible de cada coche. */
    val coachNames: Map<String, String> = emptyMap(),
    /** Ids de registros de soporte. */
    val supportRecordIds: Set<String> = emptySet()
)
