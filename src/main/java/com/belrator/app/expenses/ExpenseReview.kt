package com.belrator.app.expenses

/**
 * Revisión de un gasto. Cada vez que el gerente lo mira se registra
 * una de estas, y el veredicto visible es el de la última (ver [ExpenseReviews]).
 */
data class ExpenseReview(
    val expenseId: String,
    val tripId: String,
    val verdict: ExpenseVerdict,
    /** Qué hay que aclarar, o por qué se rechaza; puede faltar si se aprueba. */
    val note: String = "",
    val reviewerAccountId: String,
    val atMillis: Long = 0L
)
