/*
 * Builds expense commands that run later: each function captures its arguments and returns a
 * function of the current expense list. That function calls the matching ExpenseLedger operation.
 * On denial the outcome carries the input list unchanged plus the reason.
 */
package com.belrator.app.expenses

object ExpensesCommands {

    fun register(
        request: ExpenseRequest,
        canRegister: Boolean,
        tripClosed: Boolean,
        nowMillis: Long,
    ): (List<TripExpense>) -> ExpensesOutcome = { current ->
        when (val r = ExpenseLedger.register(current, request, canRegister, tripClosed, nowMillis)) {
            is ExpenseResult.Applied -> ExpensesOutcome(r.expenses)
            is ExpenseResult.Denied  -> ExpensesOutcome(current, r.reason)
        }
    }

    /**
     * The ledger checks nothing until the returned function is applied, so nowMillis and the flags
     * reflect when the command was built.
     */
    fun void(
        expenseId: String,
        reason: String,
        actorAccountId: String,
        canVoidAny: Boolean,
        tripClosed: Boolean,
        nowMillis: Long,
    ): (List<TripExpense>) -> ExpensesOutcome = { current ->
        when (val r = ExpenseLedger.void(
            current, expenseId, reason, actorAccountId, canVoidAny, tripClosed, nowMillis,
        )) {
            is ExpenseResult.Applied -> ExpensesOutcome(r.expenses)
            is ExpenseResult.Denied  -> ExpensesOutcome(current, r.reason)
        }
    }
}
