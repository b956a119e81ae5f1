package com.belrator.app.payments

import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashLedger
import com.belrator.app.dashboard.UserRole
import com.belrator.app.parcels.ParcelLedger
import com.belrator.app.parcels.TripParcel
import com.belrator.app.seatmap.PesoAmountFormat

/**
 * Resume la plata de un viaje vista desde la empresa:
 *   1) ¿cuánta plata hay en caja?                    → [CompanyMoney.cash]
 *   2) ¿cuánto falta que entreguen los demás?        → [CompanyMoney.withOthers]
 *   3) ¿a qué cuentas entraron las transferencias?
 *
 * El saldo de cada persona sale de su línea en el [TripSettlement] y de las entregas
 * registradas en [CashLedger]; no se vuelve a calcular acá.
 */
object CompanyMoneys {

    fun of(
        tripId: String,
        settlement: TripSettlement,
        handovers: List<CashHandover>,
        roles: Map<String, UserRole>,
        history: List<PaymentRecord>,
        parcels: List<TripParcel>,
    ): CompanyMoney {
        val forTrip = CashLedger.forTrip(handovers, tripId)

        // Accounts that only appear in a handover still get a balance. Blank ids are dropped, and
        // distinct keeps any account from being counted twice.
        val accounts = (settlement.lines.map { it.accountId } +
            forTrip.flatMap { listOf(it.fromAccountId, it.toAccountId) })
            .filter { it.isNotBlank() }
            .distinct()

        // Lo pendiente de quienes guardan la plata al final suma a la caja;
        // lo del resto es lo que todavía falta que entreguen.
        val cash = accounts
            .filter { roles[it]?.let { r -> CashLedger.isFinalHolder(r) } == true }
            .sumOf { CashLedger.pendingToHandOver(forTrip, it, settlement.lineFor(it)?.cashToHandOver ?: 0L) }

        // Final holders are left out here because their balance already sits in cash. Zero
        // balances are dropped, and ties are ordered by account id.
        val withOthers = accounts
            .filterNot { roles[it]?.let { r -> CashLedger.isFinalHolder(r) } == true }
            .map { it to CashLedger.pendingToHandOver(forTrip, it, settlement.lineFor(it)?.cashToHandOver ?: 0L) }
            .filter { it.second != 0L }
            .sortedWith(compareByDescending<Pair<String, Long>> { it.second }.thenBy { it.first })

        // Transferencias acreditadas del viaje (pasajes y bultos), por la cuenta que las recibió.
        val paymentTransfers = PaymentLedger.effective(history)
            .filter { it.tripId == tripId && it.credits && it.isTransfer }
            .map { it.resolvedByAccountId to it.amount }

        val parcelPayments = ParcelLedger.effective(ParcelLedger.forTrip(parcels, tripId))
            .filter { it.credits && it.isTransfer }
            .map { it.resolvedByAccountId to it.paidAmount }

        // Only positive amounts count, summed per receiving account.
        val receivedByAccount = (paymentTransfers + parcelPayments)
            .filter { it.second > 0 }
            .groupBy { it.first }
            .map { it.key to it.value.sumOf { (_, amount) -> amount } }
            .sortedWith(compareByDescending<Pair<String, Long>> { it.second }.thenBy { it.first })

        return CompanyMoney(
            cash = cash,
            transfer = settlement.totals.transferCredited +
                settlement.parcels.transferCredited,
            verifiedBy = receivedByAccount,
            cashIn = settlement.totals.cashCredited + settlement.parcels.cashCredited,
            cashExpenses = settlement.expenses.cash,
            withOthers = withOthers,
            inTransit = forTrip.filter { it.awaitsConfirmation }.sumOf { it.amount },
        )
    }

    /**
     * Desglosa la caja paso a paso: parte del efectivo que entró y va restando gastos,
     * lo que falta entregar, las entregas sin confirmar y otros movimientos, hasta lo que
     * ya está en la empresa. Si no hubo ningún movimiento, queda solo la primera línea.
     *
     * Los nombres de las cuentas se piden afuera con [nameOf].
     */
    fun cashSteps(money: CompanyMoney, nameOf: (String) -> String): List<CashStep> {
        val steps = mutableListOf(
            CashStep("Entró en efectivo (pasajes y bultos)", PesoAmountFormat.format(money.cashIn)),
        )
        var left = money.cashIn
        fun minus(label: String, amount: Long) {
            // A zero amount adds no row. A negative amount raises the running total, so it is
            // shown with "+" and its absolute value.
            if (amount == 0L) return
            left -= amount
            steps += if (amount > 0L) {
                CashStep(label, "− ${PesoAmountFormat.format(amount)}")
            } else {
                CashStep(label, "+ ${PesoAmountFormat.format(-amount)}")
            }
        }
        minus("Gastos en efectivo", money.cashExpenses)
        for ((accountId, amount) in money.withOthers) {
            // A negative pending amount means the person put in more than they owed.
            val label = if (amount > 0L) "Falta que entregue ${nameOf(accountId)}"
            else "Puso de su bolsillo ${nameOf(accountId)}"
            minus(label, amount)
        }
        minus("Entregas sin confirmar", money.inTransit)
        // Balancing line: it takes whatever remains after the named deductions minus the company
        // cash, so the running total ends exactly at money.cash. Example: 1000 in, 200 expenses,
        // 300 pending, 100 in transit leaves 400; with cash 350 this line shows − 50.
        minus("Otros movimientos de caja", left - money.cash)
        // The total row is added only when at least one deduction row was added.
        if (steps.size > 1) {
            steps += CashStep("Ya está en la empresa", PesoAmountFormat.format(money.cash), total = true)
        }
        return steps
    }
}
