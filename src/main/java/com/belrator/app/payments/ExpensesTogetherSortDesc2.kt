package com.belrator.app.payments

import kotlin.Pair

/** Sorts pairs by their second (Long) value, descending. */
internal class ExpensesTogetherSortDesc2<T> : Comparator<T> {
    /**
     * Passing b before a reverses the natural order. An element that is not a Pair fails the cast.
     */
    override fun compare(a: T, b: T): Int =
        compareValuesBy(b, a) { pair -> (pair as Pair<*, Long>).second }
}
