package com.belrator.app.payments

/**
 * The per-trip settlement: one [SettlementLine] per account, the trip [totals], the trip
 * [expenses] and the [parcels] totals. [lineFor] offers a quick per-account lookup.
 *
 * [cashToHandOver] adds the cash credited on [totals] and [parcels] and deducts only the
 * cash portion of [expenses].
 */
data class TripSettlement(
    val tripId: String,
    val lines: List<SettlementLine>,
    val totals: SettlementTotals,
    val expenses: SettlementExpenses = SettlementExpenses(),
    val parcels: SettlementTotals = SettlementTotals()
) {
    /** Cash the operator hands over: cash credited on the trip and parcel totals, minus cash spent in the trip. */
    val cashToHandOver: Long get() = totals.cashCredited + parcels.cashCredited - expenses.cash

    /** The settlement line for one account, or null if there is none. */
    fun lineFor(accountId: String): SettlementLine? = lines.find { it.accountId == accountId }
}
