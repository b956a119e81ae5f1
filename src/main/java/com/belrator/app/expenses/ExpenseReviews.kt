package com.belrator.app.expenses

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripStatus

/**
 * Revisión de gastos.
 *
 * Las revisiones son un registro propio, no campos del gasto: registrar un
 * veredicto no reescribe el gasto (su monto ni su categoría no cambian) y la
 * historia completa queda.
 *
 * El veredicto visible es el de la **última** revisión del gasto.
 */
object ExpenseReviews {

    /** Veredictos que pueden reemplazar al actual (los demás, en ese orden). */
    fun choicesFor(current: ExpenseVerdict): List<ExpenseVerdict> =
        ExpenseVerdict.entries.filterNot { it == current }

    fun canReview(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)

    /**
     * Un viaje aprobado o archivado ya no cambia de estado ni de miembros: sus
     * gastos tampoco se revisan.
     */
    fun isLocked(trip: Trip): Boolean =
        trip.archived || trip.status == TripStatus.APPROVED

    /** La última revisión del gasto (lista que llega en orden de registro). */
    fun latest(reviews: List<ExpenseReview>, expenseId: String): ExpenseReview? =
        reviews.lastOrNull { it.expenseId == expenseId }

    /**
     * Null when the expense has no review yet.
     */
    fun verdictOf(reviews: List<ExpenseReview>, expenseId: String): ExpenseVerdict? =
        latest(reviews, expenseId)?.verdict

    /**
     * Gastos que cuentan en un total: efectivos y no rechazados. Un rechazo deja
     * de contar igual que una reversión. Un gasto observado o sin revisar sigue
     * corriendo.
     *
     * Compone con [ExpenseLedger.effective]. No filtra por viaje: eso lo hace
     * quien la llama.
     */
    fun countable(expenses: List<TripExpense>, reviews: List<ExpenseReview>): List<TripExpense> =
        ExpenseLedger.effective(expenses).filterNot {
            // No review means a null verdict, so unreviewed expenses count; a later non-rejected
            // review makes a rejected one count again.
            verdictOf(reviews, it.id) == ExpenseVerdict.REJECTED
        }

    /**
     * Gastos que el gerente todavía tiene que mirar: efectivos y sin veredicto o
     * con la última revisión en Observado. Es la bandeja de trabajo.
     *
     * Una observación no se atiende sola, así que sigue ahí.
     */
    fun awaitingReview(
        expenses: List<TripExpense>,
        reviews: List<ExpenseReview>,
        tripId: String
    ): List<TripExpense> =
        ExpenseLedger.effective(ExpenseLedger.forTrip(expenses, tripId)).filter {
            val verdict = verdictOf(reviews, it.id)
            // Null means never reviewed; APPROVED and REJECTED leave the tray.
            verdict == null || verdict == ExpenseVerdict.OBSERVED
        }

    /**
     * Registra una revisión (append). Puede llegar más de una sobre el mismo
     * gasto y eso es el ciclo normal: observado, corregido, otra revisión.
     */
    fun review(
        reviews: List<ExpenseReview>,
        expenses: List<TripExpense>,
        expenseId: String,
        verdict: ExpenseVerdict,
        note: String,
        role: UserRole,
        actorAccountId: String,
        tripLocked: Boolean,
        nowMillis: Long = 0L
    ): ExpenseReviewResult {
        if (!canReview(role)) return ExpenseReviewResult.Denied(ExpenseReviewDenial.NOT_AUTHORIZED)

        val expense = expenses.firstOrNull { it.id == expenseId }
            ?: return ExpenseReviewResult.Denied(ExpenseReviewDenial.NOT_FOUND)
        // Checks run in a fixed order and the first failure wins: a reversed expense on a locked
        // trip reports VOIDED, not TRIP_LOCKED.
        if (expense.isReversal || ExpenseLedger.isReversed(expenses, expenseId)) {
            // Una reversión y su original no se revisan.
            return ExpenseReviewResult.Denied(ExpenseReviewDenial.VOIDED)
        }
        // The caller supplies the lock state, for example from isLocked.
        if (tripLocked) return ExpenseReviewResult.Denied(ExpenseReviewDenial.TRIP_LOCKED)

        // Trimmed before the check, so a whitespace-only note counts as blank, and the note is
        // stored trimmed.
        val cleanNote = note.trim()
        // Observar o rechazar pide motivo.
        if (verdict != ExpenseVerdict.APPROVED && cleanNote.isBlank()) {
            return ExpenseReviewResult.Denied(ExpenseReviewDenial.NOTE_REQUIRED)
        }
        // Nadie aprueba su propio gasto. El dueño queda exento.
        if (
            verdict == ExpenseVerdict.APPROVED &&
            ExpenseLedger.isOwnExpense(expense, actorAccountId) &&
            role != UserRole.OWNER
        ) {
            // Only approval is blocked: a reviewer may still observe or reject an expense of their
            // own.
            return ExpenseReviewResult.Denied(ExpenseReviewDenial.OWN_EXPENSE)
        }

        val review = ExpenseReview(
            expenseId = expense.id,
            tripId = expense.tripId,
            verdict = verdict,
            note = cleanNote,
            reviewerAccountId = actorAccountId,
            atMillis = nowMillis
        )
        // Appending last keeps registration order, so latest() treats this review as the current
        // verdict; the input list is left unchanged.
        return ExpenseReviewResult.Applied(reviews + review, review)
    }
}
