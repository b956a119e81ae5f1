package com.belrator.app.expenses

/**
 * Gastos del más nuevo al más viejo.
 */
internal class ExpenseNewestFirstComparator : Comparator<TripExpense> {
    /**
     * b is compared before a, so this sorts by atMillis in descending order. Ties keep their input
     * order.
     */
    override fun compare(a: TripExpense, b: TripExpense): Int =
        compareValues(b.atMillis, a.atMillis)
}
