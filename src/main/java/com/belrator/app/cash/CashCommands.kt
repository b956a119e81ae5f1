package com.belrator.app.cash

/**
 * Comandos del ledger de caja expresados como transformadores componibles
 * sobre la lista de movimientos de un viaje.
 *
 * Cada comando aplica la operación de [CashLedger] sobre la lista recibida; si
 * el ledger la niega, la lista queda igual y el resultado lleva el motivo.
 */
object CashCommands {

    /** Declara una entrega de caja. */
    fun declare(
        request: CashHandoverRequest,
        canOperate: Boolean,
        tripClosed: Boolean,
        availableToHandOver: Long,
        canHandOutFloat: Boolean = false,
        canHandOverSettlement: Boolean = true,
        nowMillis: Long,
    ): (List<CashHandover>) -> CashOutcome = { handovers ->
        when (
            val result = CashLedger.declare(
                handovers = handovers,
                request = request,
                canOperate = canOperate,
                tripClosed = tripClosed,
                availableToHandOver = availableToHandOver,
                canHandOutFloat = canHandOutFloat,
                canHandOverSettlement = canHandOverSettlement,
                nowMillis = nowMillis,
            )
        ) {
            is CashResult.Applied -> CashOutcome(result.handovers)
            is CashResult.Denied -> CashOutcome(handovers, result.reason)
        }
    }

    /** Confirma o rechaza una entrega declarada. */
    fun resolve(
        handoverId: String,
        actorAccountId: String,
        confirm: Boolean,
        reason: String = "",
        tripClosed: Boolean,
        nowMillis: Long,
    ): (List<CashHandover>) -> CashOutcome = { handovers ->
        when (
            val result = CashLedger.resolve(
                handovers = handovers,
                handoverId = handoverId,
                actorAccountId = actorAccountId,
                confirm = confirm,
                reason = reason,
                tripClosed = tripClosed,
                nowMillis = nowMillis,
            )
        ) {
            is CashResult.Applied -> CashOutcome(result.handovers)
            is CashResult.Denied -> CashOutcome(handovers, result.reason)
        }
    }
}
