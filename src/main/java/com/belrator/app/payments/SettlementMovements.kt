/*
 * Builds a trip's cash movements as seen by one account, and the trip's full participant list.
 * forAccount keeps the trip's handovers where the account gave or received, records the other side
 * and sorts them. participants adds accounts seen in those handovers that lack a settlement line,
 * each with empty totals.
 */
package com.belrator.app.payments

import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashLedger

/**
 * Arma los movimientos de caja de un viaje vistos del lado de una cuenta.
 */
object SettlementMovements {

    fun forAccount(
        handovers: List<CashHandover>,
        tripId: String,
        accountId: String,
    ): List<SettlementMovement> {
        // Without this, a blank id would match handovers whose giving or receiving side is blank.
        if (accountId.isBlank()) return emptyList()
        val out = ArrayList<SettlementMovement>()
        for (traspaso in CashLedger.forTrip(handovers, tripId)) {
            // The giving side is checked first, so a handover from an account to itself counts as
            // GAVE.
            val direccion = when (accountId) {
                traspaso.fromAccountId -> MovementDirection.GAVE
                traspaso.toAccountId -> MovementDirection.RECEIVED
                else -> null
            }
            if (direccion != null) out += SettlementMovement(
                handoverId = traspaso.id,
                direction = direccion,
                counterpartAccountId = if (direccion == MovementDirection.GAVE) traspaso.toAccountId else traspaso.fromAccountId,
                amount = traspaso.amount,
                kind = traspaso.kind,
                status = traspaso.status,
                atMillis = traspaso.declaredAtMillis,
                rejectionReason = traspaso.rejectionReason,
            )
        }
        // The id breaks ties between equal timestamps, so the order stays stable.
        return out.sortedWith(compareBy({ it.atMillis }, { it.handoverId }))
    }

    /**
     * La liquidación del viaje, con los intermediarios incluidos. Los que movieron plata sin
     * tener línea propia se agregan con `totals` vacío.
     */
    fun participants(
        settlement: TripSettlement,
        handovers: List<CashHandover>,
    ): List<SettlementLine> {
        val conVenta = settlement.lines.map { it.accountId }.toSet()
        val involucradas = buildList {
            for (traspaso in CashLedger.forTrip(handovers, settlement.tripId)) {
                add(traspaso.fromAccountId)
                add(traspaso.toAccountId)
            }
        }.filter { it.isNotBlank() && it !in conVenta }.distinct().sorted()

        // Example: with handovers A→B and B→C and a line only for A, lines for B and C follow A's,
        // in that order.
        return settlement.lines + involucradas.map { SettlementLine(accountId = it, totals = SettlementTotals()) }
    }
}
