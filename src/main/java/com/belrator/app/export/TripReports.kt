/*
 * Builds the three export tables for a trip (collections, expenses and settlement) from data the
 * caller has already loaded, each as a TableReport with cells converted to text. All three share
 * the subtitle, the payment method labels and the account name lookup, and write amounts with
 * toString. Every footer row is padded with empty strings to the header width so that
 * TableReport's init checks pass. With 9, 10 and 9 headers, all three reports have more than
 * MAX_COLUMNS columns and come out landscape.
 */
package com.belrator.app.export

import com.belrator.app.expenses.ExpenseLedger
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.ExpenseReviews
import com.belrator.app.expenses.TripExpense
import com.belrator.app.layout.MomentFormat
import com.belrator.app.payments.PaymentLedger
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.payments.SeatLabels
import com.belrator.app.payments.SettlementSubmission
import com.belrator.app.payments.SettlementSubmissions
import com.belrator.app.payments.TripSettlement
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.Trip
import com.belrator.app.trips.route

/**
 * Las tres tablas del viaje: cobros, gastos y rendición.
 */
object TripReports {

    /**
     * The template turns the route value into text through its toString, whatever its type.
     */
    fun tripLabel(trip: Trip): String = "${trip.route}"

    /**
     * Shared by all three reports: id, route, date, internal number and status, joined with middle
     * dots.
     */
    private fun subtitle(trip: Trip): String =
        "${trip.id} · ${tripLabel(trip)} · ${trip.date} · Interno ${trip.internalNumber} · ${trip.status.displayName}"

    /**
     * The when is an exhaustive expression over the enum, so a new PaymentMethod constant will not
     * compile until it gets a label here.
     */
    private fun method(method: PaymentMethod) = when (method) {
        PaymentMethod.EFECTIVO -> "Efectivo"
        PaymentMethod.TRANSFERENCIA -> "Transferencia"
    }

    /**
     * Uses the registered name when there is one and it is not blank, otherwise the account id
     * itself, and "Sin cuenta" when the id is blank too; for example, with the map {"a1" to ""},
     * the id "a1" yields "a1".
     */
    private fun name(accountNames: Map<String, String>, accountId: String): String =
        accountNames[accountId].takeUnless(String?::isNullOrBlank)
            ?: accountId.ifBlank { "Sin cuenta" }

    /**
     * El historial completo de cada butaca, incluidas las anulaciones, y no solo
     * lo vigente.
     */
    fun payments(trip: Trip, summaries: List<SeatAccountSummary>, accountNames: Map<String, String>): TableReport {
        val rows = mutableListOf<List<String>>()
        // Sorts by leg ordinal and then seat number so rows are grouped by leg; within a seat, the
        // history keeps the order it arrives in.
        for (summary in summaries.sortedWith(compareBy({ it.seatKey.leg.ordinal }, { it.seatKey.seatNumber }))) {
            for (payment in summary.history) {
                // A row that reverses another payment shows "Anulación" whatever its status, and
                // its amount is written as it is stored.
                rows += listOf(
                    MomentFormat.format(payment.atMillis),
                    SeatLabels.compact(summary.seatKey),
                    summary.fullName.ifBlank { "Sin nombre" },
                    payment.concept.displayName,
                    method(payment.method),
                    if (payment.reversalOfPaymentId.isNotBlank()) "Anulación" else payment.status.displayName,
                    payment.amount.toString(),
                    name(accountNames, payment.registeredByAccountId),
                    if (payment.receiptId.isNotBlank()) "Sí" else "No",
                )
            }
        }

        // El pie suma solo lo efectivo: lo acreditado y lo que espera verificación.
        val effective = summaries.flatMap { PaymentLedger.effective(it.history) }
        // Credited and to-verify amounts are summed in separate filters over the effective records
        // of every seat and go into the Importe column of their own footer rows.
        val credited = effective.filter(PaymentRecord::credits).sumOf(PaymentRecord::amount)
        val toVerify = effective.filter(PaymentRecord::awaitsVerification).sumOf(PaymentRecord::amount)
        return TableReport(
            title = "Cobros del viaje",
            subtitle = subtitle(trip),
            headers = listOf("Fecha", "Butaca", "Pasajero", "Concepto", "Medio", "Estado", "Importe", "Cobró", "Comprobante"),
            rows = rows,
            footer = listOf(
                listOf("Acreditado", "", "", "", "", "", credited.toString(), "", ""),
                listOf("A verificar", "", "", "", "", "", toVerify.toString(), "", ""),
            ),
            weights = listOf(1.5f, 1.0f, 2.4f, 1.3f, 1.2f, 1.1f, 0.9f, 1.5f, 1.1f),
        )
    }

    fun expenses(
        trip: Trip,
        expenses: List<TripExpense>,
        reviews: List<ExpenseReview>,
        accountNames: Map<String, String>,
    ): TableReport {
        // isReversed is checked against this trip's list only, so reversals belonging to other
        // trips do not mark anything here.
        val mine = ExpenseLedger.forTrip(expenses, trip.id)
        val rows = mine.map { expense ->
            val review = ExpenseReviews.latest(reviews, expense.id)
            // Branch order matters: a reversed original shows "Anulado" even if it has a review.
            // The note is appended only when it is not blank, so verdict "Aprobado" with note
            // "falta ticket" gives "Aprobado: falta ticket", and with an empty note just
            // "Aprobado".
            val reviewCell = when {
                expense.isReversal -> "Anulación: ${expense.voidReason}"
                ExpenseLedger.isReversed(mine, expense.id) -> "Anulado"
                review == null -> "Sin revisar"
                else -> review.verdict.displayName +
                    review.note.takeIf(String::isNotBlank)?.let { ": $it" }.orEmpty()
            }
            listOf(
                MomentFormat.format(expense.atMillis),
                expense.concept.displayName,
                expense.description,
                expense.supplier,
                expense.place,
                method(expense.method),
                expense.amount.toString(),
                name(accountNames, expense.registeredByAccountId),
                reviewCell,
                // A una anulación no se le marca comprobante.
                when {
                    // hasNoReceipt is checked first, so a reversal flagged without a receipt still
                    // shows "No"; other reversals get an empty cell.
                    expense.hasNoReceipt -> "No"
                    expense.isReversal -> ""
                    else -> "Sí"
                },
            )
        }
        // The rows list every expense of the trip, but the footer totals use only this countable
        // subset, so the Importe column need not add up to the total.
        val counted = ExpenseReviews.countable(mine, reviews)
        return TableReport(
            title = "Gastos del viaje",
            subtitle = subtitle(trip),
            headers = listOf(
                "Fecha", "Concepto", "Descripción", "A quién", "Dónde",
                "Medio", "Importe", "Cargó", "Revisión", "Comprobante",
            ),
            rows = rows,
            footer = listOf(
                listOf("En efectivo", "", "", "", "", "", ExpenseLedger.cashTotal(counted).toString(), "", "", ""),
                listOf("Por transferencia", "", "", "", "", "", ExpenseLedger.transferTotal(counted).toString(), "", "", ""),
                listOf("Total que cuenta", "", "", "", "", "", ExpenseLedger.total(counted).toString(), "", "", ""),
            ),
            weights = listOf(1.4f, 1.1f, 1.8f, 1.2f, 1.1f, 1.0f, 0.9f, 1.2f, 1.5f, 0.9f),
        )
    }

    fun settlement(
        trip: Trip,
        settlement: TripSettlement,
        submissions: List<SettlementSubmission>,
        accountNames: Map<String, String>,
    ): TableReport {
        // La última rendición de cada cuenta y su diferencia con lo calculado.
        val latest = SettlementSubmissions.latestByAccount(submissions, trip.id)
        // One row per settlement line; an account with no submission in latest gets empty
        // "Presentó" and "Diferencia" cells.
        val rows = settlement.lines.map { line ->
            val submission = latest[line.accountId]
            // A blank account id is caught here before name() is reached, so it shows "Sin cuenta
            // registrada" rather than "Sin cuenta".
            listOf(
                if (line.accountId.isBlank()) "Sin cuenta registrada" else name(accountNames, line.accountId),
                line.totals.cashCredited.toString(),
                line.totals.transferCredited.toString(),
                line.parcels.cashCredited.toString(),
                line.parcels.transferCredited.toString(),
                line.expenses.cash.toString(),
                line.cashToHandOver.toString(),
                submission?.let { it.declaredCash.toString() } ?: "",
                submission?.let { SettlementSubmissions.difference(it, line).toString() } ?: "",
            )
        }
        // The footer takes the trip-wide figures from settlement itself rather than adding up the
        // rows.
        return TableReport(
            title = "Rendición del viaje",
            subtitle = subtitle(trip),
            headers = listOf(
                "Cuenta", "Efectivo cobrado", "Transf. acreditada", "Bultos efectivo",
                "Bultos transf.", "Gastos efectivo", "A entregar", "Presentó", "Diferencia",
            ),
            rows = rows,
            footer = listOf(
                listOf(
                    "Total del viaje",
                    settlement.totals.cashCredited.toString(),
                    settlement.totals.transferCredited.toString(),
                    settlement.parcels.cashCredited.toString(),
                    settlement.parcels.transferCredited.toString(),
                    settlement.expenses.cash.toString(),
                    settlement.cashToHandOver.toString(),
                    "",
                    "",
                ),
            ),
            weights = listOf(2f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f, 1f),
        )
    }

    /**
     * El importe con el formato de pesos de [PesoAmountFormat].
     */
    fun money(amount: Long): String = PesoAmountFormat.format(amount)
}
