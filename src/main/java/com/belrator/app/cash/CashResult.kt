package com.belrator.app.cash

/**
 * Resultado tipado de una mutación de caja: se devuelve un resultado explícito,
 * no un `Unit`.
 */

sealed interface CashResult {
    /** La entrega [handover] quedó aplicada; [handovers] es la lista resultante. */
    data class Applied(val handovers: List<CashHandover>, val handover: CashHandover) : CashResult

    /** La mutación se negó; [reason] explica la barrera. */
    data class Denied(val reason: CashDenial) : CashResult
}
