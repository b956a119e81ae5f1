package com.belrator.app.expenses

import com.belrator.app.dashboard.UserRole
import com.belrator.app.domain.UniqueIds
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

object ExpenseLedger {
    fun forTrip(expenses: List<TripExpense>, tripId: String): List<TripExpense> =
        expenses.filter { it.tripId == tripId }

    /** Ids de gastos cuya baja ya fue cargada (==> quedan anulados). */
    fun reversedExpenseIds(expenses: List<TripExpense>): Set<String> =
        expenses.filter { it.isReversal }
            .map { it.reversalOfExpenseId }
            .toSet()

    fun isReversed(expenses: List<TripExpense>, expenseId: String): Boolean =
        expenseId in reversedExpenseIds(expenses)

    /**
     * Los gastos que SUMAN a la fórmula: excluye los de baja y los que
     * quedaron anulados. La baja tilda el gasto original, nunca lo borra:
     * en el libro quedan los dos, pero ninguno de ellos suma.
     */
    fun effective(expenses: List<TripExpense>): List<TripExpense> {
        val reversed = reversedExpenseIds(expenses)
        // Example: a 500 cash expense plus its reversal gives an empty result and a total of 0,
        // yet both stay in the list.
        return expenses.filter { !it.isReversal && it.id !in reversed }
    }

    /**
     * Un gasto cargado lo anula quien edita la estructura del viaje, y sólo
     * mientras el viaje no esté cerrado ni archivado.
     */
    fun canVoidAny(role: UserRole, trip: Trip): Boolean =
        TripAccessPolicy.isStructuralEditor(role) &&
            !TripAccessPolicy.isClosed(trip) &&
            !trip.archived

    /**
     * El gasto lo cargó la cuenta indicada; una cuenta en blanco nunca
     * cuenta como propia.
     */
    fun isOwnExpense(expense: TripExpense, actorAccountId: String): Boolean =
        actorAccountId.isNotBlank() && expense.registeredByAccountId == actorAccountId

    /**
     * Form "EXP|tripId|unique". "EXPREV" also starts with "EXP", so tell them apart by the segment
     * before the first "|".
     */
    fun nextId(tripId: String): String = "$EXPENSE_PREFIX|$tripId|${UniqueIds.next()}"

    fun nextReversalId(tripId: String): String =
        "$REVERSAL_PREFIX|$tripId|${UniqueIds.next()}"

    fun cashTotal(expenses: List<TripExpense>): Long =
        effective(expenses).filter { it.isCash }.sumOf { it.amount }

    /**
     * Every non-cash method counts as transfer, so cashTotal plus transferTotal always equals
     * total.
     */
    fun transferTotal(expenses: List<TripExpense>): Long =
        effective(expenses).filter { !it.isCash }.sumOf { it.amount }

    fun total(expenses: List<TripExpense>): Long =
        effective(expenses).sumOf { it.amount }

    /** Con la capacidad, se carga un gasto mientras el viaje siga abierto y sin archivar. */
    fun canRegister(trip: Trip, hasCapability: Boolean): Boolean =
        hasCapability &&
            !TripAccessPolicy.isClosed(trip) &&
            !trip.archived

    /**
     * atMillis takes nowMillis, which is 0 when the caller omits it.
     */
    fun register(
        expenses: List<TripExpense>,
        request: ExpenseRequest,
        canRegister: Boolean,
        tripClosed: Boolean,
        nowMillis: Long = 0L,
    ): ExpenseResult {
        if (!canRegister) return ExpenseResult.Denied(ExpenseDenial.NOT_AUTHORIZED)
        if (tripClosed) return ExpenseResult.Denied(ExpenseDenial.TRIP_CLOSED)
        if (request.amount <= 0) return ExpenseResult.Denied(ExpenseDenial.INVALID_AMOUNT)
        // The trimmed description is what gets stored. Supplier and place are trimmed too but may
        // stay empty.
        val description = request.description.trim()
        if (description.isBlank()) return ExpenseResult.Denied(ExpenseDenial.DESCRIPTION_REQUIRED)

        val expense = TripExpense(
            id = nextId(request.tripId),
            tripId = request.tripId,
            amount = request.amount,
            concept = request.concept,
            method = request.method,
            description = description,
            registeredByAccountId = request.registeredByAccountId,
            atMillis = nowMillis,
            receiptId = request.receiptId,
            supplier = request.supplier.trim(),
            place = request.place.trim(),
        )
        // A new list with the expense appended; the list passed in is not modified.
        return ExpenseResult.Applied(expenses + expense, expense)
    }

    /**
     * Anula un gasto MAL CARGADO SIN destruir el original: agrega un gasto
     * de BAJA con el mismo importe que lo tilda. El motivo es obligatorio.
     * Un gasto de baja NO se puede anular (no se anula una anulación).
     */
    fun void(
        expenses: List<TripExpense>,
        expenseId: String,
        reason: String,
        actorAccountId: String,
        canVoidAny: Boolean,
        tripClosed: Boolean,
        nowMillis: Long = 0L,
    ): ExpenseResult {
        // Checks run in this order, so an unknown id reports NOT_FOUND before authorization or
        // trip state are looked at.
        val existing = expenses.firstOrNull { it.id == expenseId }
            ?: return ExpenseResult.Denied(ExpenseDenial.NOT_FOUND)
        if (!canVoidAny) return ExpenseResult.Denied(ExpenseDenial.NOT_AUTHORIZED)
        if (tripClosed) return ExpenseResult.Denied(ExpenseDenial.TRIP_CLOSED)
        if (existing.isReversal) return ExpenseResult.Denied(ExpenseDenial.ALREADY_VOIDED)
        // Only one reversal per original: a second one is refused even though effective() would
        // exclude the original either way.
        if (isReversed(expenses, expenseId)) {
            return ExpenseResult.Denied(ExpenseDenial.ALREADY_VOIDED)
        }
        val text = reason.trim()
        if (text.isBlank()) return ExpenseResult.Denied(ExpenseDenial.REASON_REQUIRED)

        // The reversal copies amount, concept, method and description, but is recorded under the
        // acting account and carries no receipt.
        val reversal = TripExpense(
            id = nextReversalId(existing.tripId),
            tripId = existing.tripId,
            amount = existing.amount,
            concept = existing.concept,
            method = existing.method,
            description = existing.description,
            registeredByAccountId = actorAccountId,
            atMillis = nowMillis,
            reversalOfExpenseId = existing.id,
            voidReason = text,
            receiptId = "",
        )
        return ExpenseResult.Applied(expenses + reversal, reversal)
    }

    const val EXPENSE_PREFIX = "EXP"

    /** Prefijo distinto: las bajas se distinguen por el prefijo del id. */
    const val REVERSAL_PREFIX = "EXPREV"
}
