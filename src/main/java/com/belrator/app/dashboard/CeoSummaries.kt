/*
 * Builds the supervisor dashboard figures from trips, seat rosters, payments, closures and
 * expenses. Occupied seats are paired with their trip once, and that list feeds the per-trip
 * figures, the per-seller totals and the monthly collections, while expenses come from the expense
 * list filtered to the given trips. Months are keyed by the string from monthOf, which monthLabel
 * turns into a display name.
 */
package com.belrator.app.dashboard

import com.belrator.app.expenses.ExpenseLedger
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.ExpenseReviews
import com.belrator.app.expenses.TripExpense
import com.belrator.app.payments.PaymentLedger
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.TripLedgerView
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.route
import java.util.Calendar
import java.util.SortedMap
import java.util.TimeZone

/**
 * Armado de la vista del CEO/administrador: totales por viaje, por vendedora
 * y por mes.
 *
 * Una sola función para que el total de asientos de "Ventas por vendedora"
 * cierre exactamente con el de "Viajes" (mismo recorrido de
 * `TripLedgerView.summaries` por viaje).
 *
 * Lo registrado por cada vendedora se agrupa por la clave de cuenta
 * (`registeredByAccountId`).
 */
object CeoSummaries {
    fun of(
        trips: List<Trip>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure>,
        expenses: List<TripExpense>,
        expenseReviews: List<ExpenseReview>,
        timeZone: TimeZone = TimeZone.getTimeZone("America/Argentina/Buenos_Aires"),
    ): CeoSummary {
        // Only OCCUPIED seats are kept, each paired with its trip so later steps can regroup by
        // trip or by seller.
        val seatsWithTrip = trips.flatMap { trip ->
            TripLedgerView.summaries(
                tripId = trip.id,
                passengerRoster = passengerRoster,
                reservationRoster = reservationRoster,
                payments = payments,
                closures = closures,
            )
                .filter { it.kind == TripRosterKind.OCCUPIED }
                .map { trip to it }
        }

        // One entry per trip in input order; a trip with no sold seats gets zero sums.
        val tripFigures = trips.map { trip ->
            val seats = seatsWithTrip.filter { it.first.id == trip.id }.map { it.second }
            // Expenses come from ExpenseLedger.forTrip passed through ExpenseReviews.countable,
            // not from seat data, so a trip without sold seats can still show expenses.
            TripFigures(
                tripId = trip.id,
                label = "${trip.route} · ${trip.date}",
                status = trip.status,
                archived = trip.archived,
                seatsSold = seats.size,
                sold = seats.sumOf { it.passenger.farePrice },
                collected = seats.sumOf { it.creditedAmount },
                toCollect = seats.sumOf { it.creditableBalance },
                awaiting = seats.sumOf { it.pendingAmount },
                expenses = ExpenseReviews.countable(
                    ExpenseLedger.forTrip(expenses, trip.id),
                    expenseReviews,
                ).sumOf { it.amount },
            )
        }

        // Ordered by sold amount, highest first; equal amounts are ordered by account id
        // ascending.
        val sellers = seatsWithTrip
            .groupBy { it.second.passenger.registeredByAccountId }
            .map { (accountId, entries) ->
                SellerFigures(
                    accountId = accountId,
                    seatsSold = entries.size,
                    sold = entries.sumOf { it.second.passenger.farePrice },
                    collected = entries.sumOf { it.second.creditedAmount },
                )
            }
            .sortedWith(compareByDescending<SellerFigures> { it.sold }.thenBy { it.accountId })

        val tripIds = trips.map { it.id }.toSet()
        // Monthly collections use only the effective history of the occupied seats in
        // seatsWithTrip.
        val allPayments = seatsWithTrip.flatMap { (_, summary) ->
            PaymentLedger.effective(summary.history)
        }
        val creditedPayments = allPayments.filter { it.credits }
        // Restricted to the given trips, like the per-trip expense totals.
        val allExpenses = expenses
            .filter { it.tripId in tripIds }
            .let { ExpenseReviews.countable(it, expenseReviews) }

        // Por mes: (cobrado, gastos).
        val byMonth: SortedMap<String, Pair<Long, Long>> =
            sortedMapOf(compareByDescending<String> { it })
        // Each bucket is (collected, spent): a credited payment of 500 into an empty month gives
        // (500, 0), and a later expense of 200 there gives (500, 200).
        for (record in creditedPayments) {
            val month = monthOf(record.atMillis, timeZone)
            val (collected, spent) = byMonth[month] ?: (0L to 0L)
            byMonth[month] = (collected + record.amount) to spent
        }
        for (expense in allExpenses) {
            val month = monthOf(expense.atMillis, timeZone)
            val (collected, spent) = byMonth[month] ?: (0L to 0L)
            byMonth[month] = collected to (spent + expense.amount)
        }
        // The re-sort puts the empty key of undated records after all dated months, which run
        // newest first because "yyyy-MM" strings sort in date order.
        val months = byMonth
            .entries
            .sortedWith(
                compareBy<Map.Entry<String, Pair<Long, Long>>> { it.key.isEmpty() }
                    .thenByDescending { it.key },
            )
            .map { (month, totals) ->
                MonthFigures(month, totals.first, totals.second)
            }

        return CeoSummary(tripFigures, sellers, months)
    }

    /** "yyyy-MM" cuando hay fecha; vacío cuando no la hay. */
    fun monthOf(atMillis: Long, timeZone: TimeZone): String {
        // Non-positive timestamps count as undated and go to the empty-key bucket.
        if (atMillis <= 0L) return ""
        val calendar = Calendar.getInstance(timeZone).apply { timeInMillis = atMillis }
        // Calendar months are zero-based, so index 0 becomes "01"; year and month are read in the
        // given time zone.
        return "%04d-%02d".format(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
        )
    }

    /** "Enero 2026" a partir de "2026-01"; "Sin fecha" cuando el mes está vacío. */
    fun monthLabel(month: String): String {
        if (month.isBlank()) return "Sin fecha"
        val year = month.substringBefore('-')
        // A non-numeric month part returns the input unchanged; a number outside 1 to 12 falls
        // back to the raw input followed by a space and the year part.
        val number = month.substringAfter('-').toIntOrNull() ?: return month
        return MONTH_NAMES.getOrElse(number - 1) { month } + " " + year
    }

    private val MONTH_NAMES = listOf(
        "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
        "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre",
    )
}
