package com.belrator.app.payments

import com.belrator.app.cash.CashHandoverStatus
import com.belrator.app.cash.CashMovementKind

/** Un movimiento de caja del viaje que involucra a la cuenta consultada, ya contado desde su lado. */
data class SettlementMovement(
    /** Id del traspaso. */
    val handoverId: String,
    val direction: MovementDirection,
    /** La cuenta del otro lado, para mostrar el nombre. */
    val counterpartAccountId: String,
    val amount: Long,
    val kind: CashMovementKind,
    val status: CashHandoverStatus,
    val atMillis: Long,
    val rejectionReason: String = "",
) {
    /** Solo un movimiento confirmado cuenta. */
    val counts: Boolean get() = status == CashHandoverStatus.CONFIRMED

    fun label(counterpartName: String): String {
        // Any direction other than GAVE reads as received.
        val verbo = if (direction == MovementDirection.GAVE) "Entregó a" else "Recibió de"
        val caja = if (kind == CashMovementKind.FLOAT) " (caja inicial)" else ""
        // This when has no else branch, so a new CashHandoverStatus value must be handled here
        // before it compiles.
        val estado = when (status) {
            CashHandoverStatus.CONFIRMED -> ""
            CashHandoverStatus.DECLARED -> " · sin confirmar"
            CashHandoverStatus.REJECTED -> " · rechazada"
        }
        // Example: "Entregó a Ana (caja inicial) · sin confirmar" for a declared float handover.
        return "$verbo $counterpartName$caja$estado"
    }
}
