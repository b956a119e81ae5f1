package com.belrator.app.cloud

import com.belrator.app.cash.CashHandover
import com.belrator.app.domain.UniqueIds
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.SettlementSubmission

/**
 * Detección pura de cambios de dinero. Compara el estado de las listas de dinero
 * antes y después de una edición y devuelve las escrituras que corresponden.
 *
 * Alcance: cada lista se trata de forma independiente. El diff se limita a altas y cambios;
 * los borrados no generan escrituras.
 */
object MoneyChanges {

    fun payments(before: List<PaymentRecord>, after: List<PaymentRecord>): List<MoneyWrite> =
        byId(before, after, { it.id }, { it.tripId }, CloudMoney.PAYMENTS, CloudMoney::encodePayment)

    /**
     * Cobros agregados y modificados tras sentar/mover pasajeros. Un cobro agregado que no es
     * anulación, de otro asiento, y que sigue inmediatamente a un cobro agregado que sí anula
     * otro, se escribe marcando explícitamente qué cobro anula (el mismo que el anterior).
     * Los cobros ya existentes que cambiaron se escriben como edición.
     */
    fun movedPayments(
        before: List<PaymentRecord>, after: List<PaymentRecord>
    ): List<MoneyWrite> {
        val beforeById = before.associateBy { it.id }
        val added = after.filter { it.id !in beforeById }
        val creates = added.mapIndexed { i, record ->
            val previous = added.getOrNull(i - 1)
            // Only the immediately preceding added record is checked, so the order of `after`
            // matters. A plain charge for another seat that directly follows a reversal takes that
            // reversal's target id. Every other record gets null.
            val reversesId = previous
                ?.takeIf {
                    it.reversalOfPaymentId.isNotBlank() &&
                        record.reversalOfPaymentId.isNullOrBlank() &&
                        it.seatKey != record.seatKey
                }
                ?.reversalOfPaymentId
            MoneyWrite(
                CloudMoney.PAYMENTS, record.tripId, record.id, null,
                CloudMoney.encodePayment(record, reversesId)
            )
        }
        // Existing ids whose value changed become edits carrying both encodings. Unchanged records
        // and ids missing from `after` produce nothing.
        val updates = after.filter { it.id in beforeById && beforeById.getValue(it.id) != it }
            .map { record ->
                MoneyWrite(
                    CloudMoney.PAYMENTS, record.tripId, record.id,
                    CloudMoney.encodePayment(beforeById.getValue(record.id)),
                    CloudMoney.encodePayment(record)
                )
            }
        // Creates always come before updates, whatever their position in `after`.
        return creates + updates
    }

    fun expenses(before: List<TripExpense>, after: List<TripExpense>): List<MoneyWrite> =
        byId(before, after, { it.id }, { it.tripId }, CloudMoney.EXPENSES, CloudMoney::encodeExpense)

    fun parcels(before: List<TripParcel>, after: List<TripParcel>): List<MoneyWrite> =
        byId(before, after, { it.id }, { it.tripId }, CloudMoney.PARCELS, CloudMoney::encodeParcel)

    fun cash(before: List<CashHandover>, after: List<CashHandover>): List<MoneyWrite> =
        byId(before, after, { it.id }, { it.tripId }, CloudMoney.CASH, CloudMoney::encodeCash)

    // Revisiones, cierres y rendiciones: identidad pura por valor; cada elemento que aparece
    // de más en `after` se escribe como alta con un id nuevo.
    fun reviews(before: List<ExpenseReview>, after: List<ExpenseReview>): List<MoneyWrite> =
        added(before, after).map {
            // A new id is drawn on every call, so running the same diff twice yields different
            // document ids.
            MoneyWrite(CloudMoney.EXPENSE_REVIEWS, it.tripId, UniqueIds.next(), null, CloudMoney.encodeReview(it))
        }

    fun closures(
        before: List<SeatAssignmentClosure>, after: List<SeatAssignmentClosure>
    ): List<MoneyWrite> = added(before, after).map {
        MoneyWrite(CloudMoney.CLOSURES, it.tripId, UniqueIds.next(), null, CloudMoney.encodeClosure(it))
    }

    fun submissions(
        before: List<SettlementSubmission>, after: List<SettlementSubmission>
    ): List<MoneyWrite> = added(before, after).map {
        MoneyWrite(CloudMoney.SUBMISSIONS, it.tripId, UniqueIds.next(), null, CloudMoney.encodeSubmission(it))
    }

    /**
     * ¿Esta tanda entra por el carril libreta (creación directa)?
     * Sólo si no está vacía y todas son altas registradas por [accountId], sin anulaciones
     * ni traslados, y de los tipos gasto, bulto o cobro en EFECTIVO que no sea "ADV|".
     */
    fun fitsNotebook(writes: List<MoneyWrite>, accountId: String): Boolean {
        // Needed because `all` is true on an empty list.
        if (writes.isEmpty()) return false
        return writes.all { write ->
            val document = write.after
            write.before == null &&
                CloudFields.string(document, "registradoPor") == accountId &&
                CloudFields.string(document, "anulaA").isEmpty() &&
                "trasladoDe" !in document &&
                when (write.collection) {
                    CloudMoney.EXPENSES -> true
                    CloudMoney.PARCELS -> true
                    CloudMoney.PAYMENTS -> CloudFields.string(document, "forma") == "EFECTIVO" &&
                        !write.documentId.startsWith("ADV|")
                    else -> false
                }
        }
    }

    private fun <T> byId(
        before: List<T>, after: List<T>,
        id: (T) -> String, trip: (T) -> String, collection: String,
        encode: (T) -> Map<String, Any?>
    ): List<MoneyWrite> {
        // If `before` repeats an id, `associateBy` keeps the last record with it.
        val beforeById = before.associateBy(id)
        return after.mapNotNull { r ->
            val previous = beforeById[id(r)]
            when {
                previous == null ->
                    MoneyWrite(collection, trip(r), id(r), null, encode(r))
                previous != r ->
                    MoneyWrite(collection, trip(r), id(r), encode(previous), encode(r))
                else -> null
            }
        }
    }

    private fun <T> added(before: List<T>, after: List<T>): List<T> {
        // Multiset difference: each element of `before` cancels one equal element of `after`,
        // scanning `after` in order, and whatever is left counts as added. For example, before [A,
        // A] and after [A, A, A, B] give [A, B]. Equality and hashing of T decide what counts as
        // the same element.
        val remaining = before.groupingBy { it }.eachCount().toMutableMap()
        return after.filter { item ->
            val count = remaining[item] ?: 0
            if (count > 0) {
                remaining[item] = count - 1
                false
            } else true
        }
    }
}
