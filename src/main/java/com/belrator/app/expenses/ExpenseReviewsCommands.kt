package com.belrator.app.expenses

import com.belrator.app.dashboard.UserRole

/**
 * Transiciones de revisión de gastos como funciones puras.
 */
object ExpenseReviewsCommands {

    /**
     * Agrega una revisión (append) sobre los gastos del viaje. Si hay denial,
     * las revisiones vuelven sin cambios.
     */
    fun review(
        expenseId: String,
        verdict: ExpenseVerdict,
        note: String,
        role: UserRole,
        actorAccountId: String,
        tripLocked: Boolean,
        nowMillis: Long
    ): (List<ExpenseReview>, List<TripExpense>) -> ExpenseReviewsOutcome = { reviews, expenses ->
        when (
            val r = ExpenseReviews.review(
                reviews = reviews,
                expenses = expenses,
                expenseId = expenseId,
                verdict = verdict,
                note = note,
                role = role,
                actorAccountId = actorAccountId,
                tripLocked = tripLocked,
                nowMillis = nowMillis
            )
        ) {
            is ExpenseReviewResult.Applied -> ExpenseReviewsOutcome(reviews = r.reviews)
            is ExpenseReviewResult.Denied -> ExpenseReviewsOutcome(reviews = reviews, denial = r.reason)
        }
    }
}
