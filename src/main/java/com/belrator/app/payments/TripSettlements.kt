/*
 * Builds a trip's settlement by attributing effective payments, countable expenses and effective
 * parcels to the account that registered each one. `of` flattens the seat summaries' payment
 * histories and hands them to `from`, which does all grouping and summing. Trip-wide totals use
 * the same filtered lists as the per-operator lines, so the lines split those totals with nothing
 * left over.
 */
package com.belrator.app.payments

import com.belrator.app.expenses.ExpenseLedger
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.ExpenseReviews
import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.ParcelLedger
import com.belrator.app.parcels.TripParcel
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PaymentMethod

/**
 * Pure assembly of a trip's operational settlement. Settlement is per operator, so records
 * group by the operator who registered them.
 */
object TripSettlements {

    /**
     * Convenience entry from aggregates: collects the payment history of every seat summary
     * from one [TripLedgerView] pass over both rosters + closures.
     */
    fun of(
        tripId: String,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList(),
        expenses: List<TripExpense> = emptyList(),
        parcels: List<TripParcel> = emptyList(),
        expenseReviews: List<ExpenseReview> = emptyList(),
    ): TripSettlement {
        // Each seat summary brings its own history, and flattening joins them into one record list
        // for the trip.
        val history = TripLedgerView.summaries(tripId, passengerRoster, reservationRoster, payments, closures)
            .flatMap { it.history }
        return from(tripId, history, expenses, parcels, expenseReviews)
    }

    /** Roster-free entry for callers that hold the trip's records already attributed. */
    fun from(
        tripId: String,
        history: List<PaymentRecord>,
        expenses: List<TripExpense> = emptyList(),
        parcels: List<TripParcel> = emptyList(),
        expenseReviews: List<ExpenseReview> = emptyList(),
    ): TripSettlement {
        // Only these effective records feed the operator list and every payment total below.
        val effectivePayments = PaymentLedger.effective(history)
        val spent = expensesByAccount(tripId, expenses, expenseReviews)
        val allExpenses = spent.values.flatten()
        // Parcels are narrowed to this trip before being reduced to effective ones and grouped by
        // operator.
        val tripParcels = ParcelLedger.effective(ParcelLedger.forTrip(parcels, tripId))
        val parcelsBy = tripParcels.groupBy { it.registeredByAccountId }
        // An account gets a line if it registered any payment, expense or parcel, so an account
        // with only expenses still gets a line with zero payment totals; distinct keeps one line
        // per account.
        val operators = (effectivePayments.map { it.registeredByAccountId } +
            allExpenses.map { it.registeredByAccountId } +
            tripParcels.map { it.registeredByAccountId }).distinct()

        // Sort example: credited a=50, b=80, blank=100 orders b, a, then the blank row despite its
        // larger credit; equal credits fall back to account id order.
        val operatorLines = operators.map { accountId ->
            SettlementLine(
                accountId = accountId,
                totals = totalsOf(effectivePayments.filter { it.registeredByAccountId == accountId }),
                expenses = expensesOf(spent[accountId].orEmpty()),
                parcels = parcelTotalsOf(parcelsBy[accountId].orEmpty()),
            )
        }
            // Operadores vivos primero, mayor crédito arriba; la fila sin operador al final.
            .sortedWith(
                compareBy<SettlementLine> { it.accountId.isBlank() }
                    .thenByDescending { it.totals.credited }
                    .thenBy { it.accountId },
            )

        // Trip totals are recomputed over the unsplit lists rather than summed from lines; every
        // record's account is in the operator list, so both agree.
        return TripSettlement(
            tripId = tripId,
            lines = operatorLines,
            totals = totalsOf(effectivePayments),
            expenses = expensesOf(allExpenses),
            parcels = parcelTotalsOf(tripParcels),
        )
    }

    /** Gastos contables del viaje agrupados por el operador que los registró. */
    fun expensesByAccount(
        tripId: String,
        expenses: List<TripExpense>,
        expenseReviews: List<ExpenseReview> = emptyList(),
    ): Map<String, List<TripExpense>> =
        ExpenseReviews.countable(ExpenseLedger.forTrip(expenses, tripId), expenseReviews).groupBy { it.registeredByAccountId }

    /**
     * Each expense lands in exactly one bucket, so cash plus transfer equals the total spent.
     */
    private fun expensesOf(expenses: List<TripExpense>) = SettlementExpenses(
        cash = expenses.filter { it.isCash }.sumOf { it.amount },
        transfer = expenses.filter { !it.isCash }.sumOf { it.amount },
    )

    /**
     * Cash and transfer amounts come only from crediting parcels, while pending and movements
     * count the whole ledger.
     */
    private fun parcelTotalsOf(ledger: List<TripParcel>): SettlementTotals {
        val credited = ledger.filter { it.credits }
        return SettlementTotals(
            cashCredited = credited.filter { it.isCash }.sumOf { it.paidAmount },
            transferCredited = credited.filter { it.isTransfer }.sumOf { it.paidAmount },
            transferPending = ledger.filter { it.awaitsVerification }.sumOf { it.paidAmount },
            movements = ledger.size,
        )
    }

    /**
     * Pending is filtered from all records rather than the credited ones, and creditedByConcept
     * sums credited amounts per concept, e.g. credited 30 and 20 under one concept give 50.
     */
    private fun totalsOf(records: List<PaymentRecord>): SettlementTotals {
        val credited = records.filter { it.credits }
        return SettlementTotals(
            cashCredited = credited.filter { it.method == PaymentMethod.EFECTIVO }.sumOf { it.amount },
            transferCredited = credited.filter { it.isTransfer }.sumOf { it.amount },
            transferPending = records.filter { it.awaitsVerification }.sumOf { it.amount },
            creditedByConcept = credited.groupBy { it.concept }
                .mapValues { (_, records) -> records.sumOf { it.amount } },
            movements = records.size,
        )
    }
}
