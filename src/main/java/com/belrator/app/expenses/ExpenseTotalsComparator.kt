package com.belrator.app.expenses

/**
 * Orden de los totales por categoría: de mayor a menor suma de importes.
 */
internal class ExpenseTotalsComparator :
    Comparator<Map.Entry<ExpenseConcept, List<TripExpense>>> {
    /**
     * b is compared before a, so larger sums come first. Equal sums return 0, and a stable sort
     * keeps their input order.
     */
    override fun compare(
        a: Map.Entry<ExpenseConcept, List<TripExpense>>,
        b: Map.Entry<ExpenseConcept, List<TripExpense>>,
    ): Int = compareValues(
        b.value.sumOf { expense -> expense.amount },
        a.value.sumOf { expense -> expense.amount },
    )
}
