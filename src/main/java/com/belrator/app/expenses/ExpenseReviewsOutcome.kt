package com.belrator.app.expenses

/**
 * Resultado de una revisión de gasto aplicada al modelo.
 *
 * Las revisiones son append-only. Ante denegación las revisiones vuelven sin
 * cambios.
 */
data class ExpenseReviewsOutcome(
    val reviews: List<ExpenseReview>,
    val denial: ExpenseReviewDenial? = null
)
