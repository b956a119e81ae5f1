package com.belrator.app.expenses

/** @property applied `false` si la acción se denegó (la lista vuelve intacta). */
data class ExpensesOutcome(
    val expenses: List<TripExpense>,
    val denial: ExpenseDenial? = null,
) {
    /**
     * True exactly when no denial was recorded.
     */
    val applied: Boolean get() = denial == null
}
