package com.belrator.app.payments

import com.belrator.app.seatmap.PesoAmountFormat

/** Las frases del diálogo de decisión, en un solo lugar. */
object TransferDecisionMessages {

    fun title(decision: TransferDecision): String = when (decision) {
        TransferDecision.VERIFY -> "Verificar transferencia"
        TransferDecision.REJECT -> "Rechazar transferencia"
    }

    fun confirmLabel(decision: TransferDecision): String = when (decision) {
        TransferDecision.VERIFY -> "Verificar"
        TransferDecision.REJECT -> "Rechazar"
    }

    /** La pregunta en voz propia, no "¿Confirmar?": lo que está a punto de pasar con la plata. */
    fun question(decision: TransferDecision, passengerName: String, amount: Long): String {
        // VERIFY uses "Acreditar" rather than "Verificar", so the question names what happens to
        // the money.
        val verb = when (decision) {
            TransferDecision.VERIFY -> "Acreditar"
            TransferDecision.REJECT -> "Rechazar"
        }
        // Blank or whitespace-only names fall back to a placeholder, so the question never ends in
        // an empty name.
        val who = passengerName.ifBlank { "Pasajero sin nombre" }
        // The amount is passed as the raw Long, and PesoAmountFormat alone decides how it is
        // shown.
        return "¿$verb ${PesoAmountFormat.format(amount)} de $who?"
    }

    /** Lo que sí pasa y lo que no, para quien aprieta el botón. */
    fun consequence(decision: TransferDecision): String = when (decision) {
        TransferDecision.VERIFY -> "Baja el saldo del pasajero y suma a lo recaudado."
        TransferDecision.REJECT -> "No acredita nada ni libera la butaca, y no se puede " +
            "deshacer: si la transferencia era buena, hay que registrarla de nuevo."
    }

    /** La nota con el motivo del rechazo, o null si no hay motivo. */
    fun rejectionNote(record: PaymentRecord): String? =
        record.rejectionReason?.takeIf { it.isNotBlank() }?.let { "Rechazo: $it" }
}
