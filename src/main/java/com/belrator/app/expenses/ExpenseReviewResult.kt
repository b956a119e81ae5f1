/*
 * Outcome of one review attempt: the appended list plus its new entry, or a denial with nothing
 * recorded.
 */
package com.belrator.app.expenses

sealed interface ExpenseReviewResult {

    data class Applied(
        val reviews: List<ExpenseReview>,
        /** La revisión recién registrada. */
        val review: ExpenseReview
    ) : ExpenseReviewResult

    data class Denied(val reason: ExpenseReviewDenial) : ExpenseReviewResult
}
