package com.belrator.app.payments

import com.belrator.app.layout.MoneyTone
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.PesoAmountFormat

/**
 * Texto y orden del roster de cobros: formateo de importes y el filtro con
 * el que se abre la lista.
 */
object PaymentRowText {

    /** Orden de izquierda a derecha de los chips de filtro. */
    val chipOrder = listOf(
        PaymentsFilter.OWES,
        PaymentsFilter.TO_VERIFY,
        PaymentsFilter.PAID,
        PaymentsFilter.ALL,
    )

    /**
     * Píldora de estado de una fila: su texto legible y el tono que la pinta.
     * El orden es deliberado: si todavía falta acreditar, manda "Debe"
     * aunque ya haya algo a verificar; recién una fila sin saldo pero con
     * pagos a verificar avisa eso; y a favor / al día cubren el resto.
     */
    fun pill(summary: SeatAccountSummary): Pair<String, MoneyTone> = when {
        summary.creditableBalance > 0 ->
            "Debe ${PesoAmountFormat.format(summary.creditableBalance)}" to MoneyTone.OWES
        // Reached only when creditableBalance is zero or less, so a pending payment never hides a
        // debt.
        summary.pendingAmount > 0 -> "A verificar" to MoneyTone.VERIFY
        // Reached only with nothing owed and nothing pending.
        summary.overpaid > 0 ->
            "A favor ${PesoAmountFormat.format(summary.overpaid)}" to MoneyTone.WARNING
        else -> "Pagó todo" to MoneyTone.PAID
    }

    /**
     * Línea secundaria de una fila. Una reserva sin nada acreditado ni a
     * verificar lo dice así; el resto muestra lo acreditado sobre la tarifa y,
     * si hay, el importe a verificar.
     */
    fun line(summary: SeatAccountSummary): String {
        val fare = PesoAmountFormat.format(summary.passenger.farePrice)
        return when {
            // The Reservado wording needs both amounts at zero. Any pending amount falls through
            // to the general line.
            summary.kind == TripRosterKind.RESERVED &&
                summary.creditedAmount == 0L &&
                summary.pendingAmount == 0L -> "Reservado · todavía no pagó nada de $fare"
            else -> {
                // With 5000 credited, a fare of 20000 and 3000 pending, this gives the
                // credited-of-fare text plus " · 3000 a verificar", with amounts in peso format.
                var text = "Pagó ${PesoAmountFormat.format(summary.creditedAmount)} de $fare"
                if (summary.pendingAmount > 0) {
                    text += " · ${PesoAmountFormat.format(summary.pendingAmount)} a verificar"
                }
                text
            }
        }
    }

    /** Filtro con el que se abre la lista según dónde esté la plata. */
    fun initialFilter(summaries: List<SeatAccountSummary>): PaymentsFilter =
        if (summaries.any(PaymentsFilter.OWES::matches)) PaymentsFilter.OWES
        else PaymentsFilter.ALL
}
