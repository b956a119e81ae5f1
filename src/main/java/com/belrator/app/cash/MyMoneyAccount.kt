package com.belrator.app.cash

import com.belrator.app.layout.MoneyTone
import com.belrator.app.payments.SettlementLine

/**
 * Turns the pure [CashLedger] numbers into the short, human story the driver
 * reads on "Mi plata" — in Spanish of the road, never accounting jargon.
 *
 * The tickets and the parcels are separate sales, and each line comes straight
 * off the settlement line. Nothing here subtracts a fee or guesses a total.
 */
object MyMoneyAccount {

    /**
     * The handover balance as a plain in/out story. Every line is a ledger fact
     * (what the driver collected, what was given him, what he has declared),
     * read exactly as it already stands. What he collected is its own account
     * from the settlement line: passages paid in cash and parcels paid in cash.
     */
    fun steps(
        line: SettlementLine?,
        handovers: List<CashHandover>,
        accountId: String,
    ): List<MoneyStep> {
        val floatReceived = CashLedger.floatReceivedBy(handovers, accountId)
        // Received includes the float, so this leaves only cash handed over by others. Example:
        // 50000 received, 20000 of it float, gives 30000.
        val receivedFromOthers = CashLedger.receivedBy(handovers, accountId) - floatReceived
        val handedOver = CashLedger.handedOverBy(handovers, accountId)
        val declaredToHandOver = CashLedger.declaredBy(handovers, accountId)

        return buildList {
            // Always added, as 0 when there is no settlement line, so the list is never empty.
            add(MoneyStep(adds = true, label = "Pasajes que cobraste en efectivo", amount = line?.totals?.cashCredited ?: 0L, tone = MoneyTone.PAID))
            // Parcels, expenses, float and handover lines appear only when their amount is above
            // zero.
            line?.parcels?.cashCredited?.takeIf { it > 0L }?.let {
                add(MoneyStep(adds = true, label = "Bultos que cobraste en efectivo", amount = it, tone = MoneyTone.PAID))
            }
            // Cash recorded as the float is not collected — it is counted apart
            // so it never silently counts as takings.
            if (floatReceived > 0L) {
                add(MoneyStep(adds = true, label = "Caja para el camino que te dieron", amount = floatReceived, tone = MoneyTone.PAID))
            }
            if (receivedFromOthers > 0L) {
                add(MoneyStep(adds = true, label = "Plata que te entregaron otros", amount = receivedFromOthers, tone = MoneyTone.PAID))
            }
            line?.expenses?.cash?.takeIf { it > 0L }?.let {
                add(MoneyStep(adds = false, label = "Gastos que pagaste en efectivo", amount = it, tone = MoneyTone.EXPENSE))
            }
            if (handedOver > 0L) {
                add(MoneyStep(adds = false, label = "Ya entregaste", amount = handedOver, tone = MoneyTone.PLAIN))
            }
            // Declared but unconfirmed handovers stay apart from confirmed ones and are flagged as
            // a warning.
            if (declaredToHandOver > 0L) {
                add(MoneyStep(adds = false, label = "Entregaste y falta que confirmen", amount = declaredToHandOver, tone = MoneyTone.WARNING))
            }
        }
    }

    /**
     * What is still due to the company: the line's cash-to-hand-over, passed
     * through the ledger's shared pending formula.
     */
    fun remaining(
        line: SettlementLine?,
        handovers: List<CashHandover>,
        accountId: String,
    ): Long = CashLedger.pendingToHandOver(handovers, accountId, line?.cashToHandOver ?: 0L)
}
