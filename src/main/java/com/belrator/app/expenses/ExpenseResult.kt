/*
 * Applied holds the grown ledger and its new entry; Denied holds the refusal reason.
 */
package com.belrator.app.expenses

sealed interface ExpenseResult {
    data class Applied(
        val expenses: List<TripExpense>,
        val expense: TripExpense,
    ) : ExpenseResult

    data class Denied(val reason: ExpenseDenial) : ExpenseResult
}
