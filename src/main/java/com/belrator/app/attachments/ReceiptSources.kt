package com.belrator.app.attachments

import com.belrator.app.expenses.TripExpense
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatLabels
import com.belrator.app.seatmap.PesoAmountFormat

/**
 * Reúne los comprobantes de cobros, gastos y bultos del viaje para armar
 * el archivo de exportación. Cada ítem se marca con su sección para poder
 * trazarlo en el impreso.
 *
 * No toca disco: solo lee los ids de recibo de cada registro.
 */
object ReceiptSources {

    fun forTrip(
        tripId: String,
        payments: List<PaymentRecord> = emptyList(),
        expenses: List<TripExpense> = emptyList(),
        parcels: List<TripParcel> = emptyList(),
        accountNames: Map<String, String> = emptyMap(),
    ): List<ReceiptExportItem> {
        // Sections are added as payments, then expenses, then parcels. That order decides the
        // numbering and which item survives deduplication.
        val items = mutableListOf<ReceiptExportItem>()
        // Only this trip's records with a non-blank receipt id are included.
        payments.filter { it.tripId == tripId && it.receiptId.isNotBlank() }.forEach {
            items += ReceiptExportItem(
                receiptId = it.receiptId,
                fileName = "cobro-${items.size + 1}",
                description = "Cobro · ${SeatLabels.seat(it.seatKey)} · " +
                    "${PesoAmountFormat.format(it.amount)} · ${it.method.name.lowercase()} · " +
                    nameOf(it.registeredByAccountId, accountNames),
            )
        }
        expenses.filter { it.tripId == tripId && it.receiptId.isNotBlank() }.forEach {
            items += ReceiptExportItem(
                receiptId = it.receiptId,
                fileName = "gasto-${items.size + 1}",
                description = "Gasto · ${it.concept.displayName} · " +
                    "${PesoAmountFormat.format(it.amount)} · ${it.method.name.lowercase()} · " +
                    nameOf(it.registeredByAccountId, accountNames),
            )
        }
        parcels.filter { it.tripId == tripId && it.receiptId.isNotBlank() }.forEach {
            items += ReceiptExportItem(
                receiptId = it.receiptId,
                fileName = "bulto-${items.size + 1}",
                description = "Bulto · ${it.kind.displayName} · " +
                    "${PesoAmountFormat.format(it.amount)} · ${it.method.name.lowercase()} · " +
                    nameOf(it.registeredByAccountId, accountNames),
            )
        }
        // Un mismo comprobante aparece una sola vez: queda el primer ítem.
        return items.distinctBy { it.receiptId }
    }

    /**
     * Keeps the item order, which is already free of duplicates when the list comes from
     * `forTrip`.
     */
    fun receiptIdsOf(items: List<ReceiptExportItem>): List<String> =
        items.map { it.receiptId }

    /**
     * A blank account id reads "sin firma". An unknown id or a blank name falls back to the raw
     * account id.
     */
    private fun nameOf(accountId: String, accountNames: Map<String, String>): String =
        if (accountId.isBlank()) "sin firma"
        else accountNames[accountId]?.takeIf { it.isNotBlank() } ?: accountId
}
