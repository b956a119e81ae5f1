/*
 * Comparator for trip expenses keyed only on atMillis; equal timestamps compare as zero.
 */
package com.belrator.app.payments

import com.belrator.app.expenses.TripExpense

/** Más recientes arriba. */
internal object ExpenseByMostRecent : Comparator<TripExpense> {
    /**
     * Passing b before a reverses ascending order, so atMillis 200 sorts before 100.
     */
    override fun compare(a: TripExpense, b: TripExpense): Int = compareValues(b.atMillis, a.atMillis)
}
