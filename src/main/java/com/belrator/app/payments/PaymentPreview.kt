package com.belrator.app.payments

import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.PesoAmountFormat

/**
 * La vista previa de **qué va a hacer** un cobro antes de registrarlo, y la sugerencia de monto.
 */
object PaymentPreview {

    /**
     * El concepto es derivado, no pedido: un asiento reservado siempre cobra como reserva.
     */
    fun conceptFor(kind: TripRosterKind, amount: Long, creditableBalance: Long): PaymentConcept =
        when {
            // Checked before the amount, so a reserved seat stays RESERVA even when it pays
            // everything.
            kind == TripRosterKind.RESERVED -> PaymentConcept.RESERVA
            // Covers overpayment too, and any positive amount when the balance is 0.
            amount >= creditableBalance -> PaymentConcept.COBRO
            else -> PaymentConcept.ADELANTO
        }

    /**
     * Lo que pasa con el asiento si la operación entra, en palabras. `null` = monto mayor al saldo.
     *
     * La transferencia que cubre todo va calificada porque todavía no se verificó.
     */
    fun outcome(amount: Long, creditableBalance: Long, byTransfer: Boolean): String? =
        when {
            // Checked first, so a zero amount against a zero balance asks for an amount instead of
            // saying it is fully paid.
            amount <= 0 -> "Escribí cuánto paga."
            // Callers take null as "exceeds the balance".
            amount > creditableBalance -> null
            amount == creditableBalance && byTransfer ->
                "Con esta transferencia completa el pasaje, cuando se verifique."
            // Equality only; the case above catches transfers, so this is cash.
            amount == creditableBalance -> "Con este pago queda todo pagado."
            else -> "Después de este pago va a deber ${PesoAmountFormat.format(creditableBalance - amount)}."
        }

    /**
     * El adelanto que se sugiere: la mitad del saldo, **redondeada para abajo al mil**.
     */
    fun half(creditableBalance: Long): Long = (creditableBalance / 2 / 1000) * 1000
}
