/*
 * Renders one seat's account row in the payments list, its payment history, and the card shown
 * when the filter leaves nothing. PaymentSummaryCard always shows the seat badge, name, status
 * pill, summary line and the collect button when allowed. When the caller-held expanded flag is
 * set, it adds a money bar, one history row per record and the cancel-sale button. For each record
 * it works out whether the record is reversed and whether it may be voided, then hands
 * PaymentHistoryRow either a void callback or null. PaymentHistoryRow strikes reversed entries
 * through and shows "Anular cobro" only when it gets a callback.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptViewer
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MoneyBar
import com.belrator.app.layout.MoneyBarPart
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SeatBadge
import com.belrator.app.layout.StatusPill
import com.belrator.app.layout.moneyToneColor
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.SeatPaymentView
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

/**
 * La cuenta de un asiento en la lista de cobros: pasajero, estado y saldo; tocándola se abre el
 * historial de cobros con sus comprobantes y las anulaciones que la cuenta puede hacer.
 */
@Composable
internal fun PaymentSummaryCard(
    summary: SeatAccountSummary,
    purchaseSeats: List<PaymentRecord>,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    canCollect: Boolean,
    onCollectPayment: () -> Unit,
    canVoidAny: Boolean,
    canVoidOwn: Boolean,
    actorAccountId: String?,
    attachments: AttachmentStore?,
    canCancelSale: Boolean,
    onCancelSale: () -> Unit,
    onVoidPayment: (PaymentRecord) -> Unit,
    accountNames: Map<String, String>,
) {
    val colors = Rutacash.colors
    // The same tone colours both the seat badge and the status pill, so the two always agree.
    val (pill, tone) = PaymentRowText.pill(summary)
    // Tapping the card only asks the caller to flip expanded; this composable keeps no expansion
    // state of its own.
    ClearCard(onClick = onToggleExpanded) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            SeatBadge(summary.seatKey.seatNumber.toString(), moneyToneColor(tone))
            Column(Modifier.weight(1f)) {
                Text(
                    summary.fullName.ifBlank { "Pasajero sin nombre" },
                    color = colors.ink,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(SeatLabels.seatWithLeg(summary.seatKey), color = colors.inkSoft, fontSize = 12.sp)
            }
            StatusPill(pill, tone)
        }
        Text(PaymentRowText.line(summary), color = colors.inkSoft, fontSize = 13.sp)
        // Los asientos que salieron en la misma compra.
        if (purchaseSeats.size > 1) {
            // A purchase of a single seat shows no line, because the size must be above one.
            Text(
                "Compra de ${purchaseSeats.size} asientos: ${purchaseSeats.joinToString(", ") { SeatLabels.compact(it.seatKey) }}",
                color = colors.inkSoft,
                fontSize = 12.sp,
            )
        }
        // Both the caller's permission and SeatPaymentView.canCollect for this summary must pass
        // before "Cobrar" appears.
        if (SeatPaymentView.canCollect(summary, canCollect)) {
            PrimaryActionButton(text = "Cobrar", onClick = onCollectPayment)
        }
        if (expanded) {
            // The total is the larger of the fare and the sum of the three parts, so the parts
            // never add up to more than the total. For example, fare 10000 with credited 6000,
            // pending 2000 and balance 4000 gives a total of 12000.
            MoneyBar(
                parts = listOf(
                    MoneyBarPart(summary.creditedAmount, MoneyTone.PAID),
                    MoneyBarPart(summary.pendingAmount, MoneyTone.VERIFY),
                    MoneyBarPart(summary.creditableBalance, MoneyTone.OWES),
                ),
                total = maxOf(summary.passenger.farePrice, summary.creditedAmount + summary.pendingAmount + summary.creditableBalance),
            )
            // With no records, this message stands in for the history list.
            if (summary.history.isEmpty()) {
                Text("Todavía no hay cobros.", color = colors.inkSoft, fontSize = 13.sp)
            }
            summary.history.forEach { record ->
                // Anula quien puede anular cualquiera o, con la propia, quien lo registró; una
                // anulación o un cobro ya anulado no se vuelven a anular.
                val reversed = PaymentLedger.isReversed(summary.history, record.id)
                // A record that neither credits nor awaits verification is never voidable. A null
                // actor id is compared as an empty string.
                val voidable = !record.isReversal && !reversed && (record.credits || record.awaitsVerification) &&
                    (canVoidAny || (canVoidOwn && PaymentVoiding.isOwnPayment(record, actorAccountId.orEmpty())))
                // Passing null instead of a lambda is what hides the void button in the row. The
                // lambda captures this record for onVoidPayment.
                PaymentHistoryRow(record, reversed, accountNames, attachments, if (voidable) ({ onVoidPayment(record) }) else null)
            }
            // The cancel-sale button is inside the expanded branch, so a collapsed card never
            // shows it even when canCancelSale is true.
            if (canCancelSale) {
                OutlinedButton(
                    onClick = onCancelSale,
                    shape = RutacashShapes.button,
                    content = TripPaymentsScreenSingletons.cancelSaleOutlinedButtonLabel,
                )
            }
        }
    }
}

/** Un cobro del historial: concepto, medio y estado, quién y cuándo, y su comprobante. */
@Composable
private fun PaymentHistoryRow(
    record: PaymentRecord,
    reversed: Boolean,
    accountNames: Map<String, String>,
    attachments: AttachmentStore?,
    onVoid: (() -> Unit)?,
) {
    val colors = Rutacash.colors
    // Both the reversal entry and the original payment it reversed are struck through.
    val struck = if (record.isReversal || reversed) TextDecoration.LineThrough else null
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Text(
                "${record.concept.displayName} · ${if (record.isTransfer) "transferencia" else "efectivo"} · ${record.status.displayName}",
                modifier = Modifier.weight(1f),
                color = colors.ink,
                fontSize = 13.sp,
                textDecoration = struck,
            )
            Text(PesoAmountFormat.format(record.amount), color = colors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold, textDecoration = struck)
        }
        Text(PaymentHistoryText.whenAndWho(record, accountNames), color = colors.inkSoft, fontSize = 12.sp)
        // The reason is shown only on reversal rows, and a blank reason is skipped.
        if (record.isReversal && record.voidReason.isNotBlank()) {
            Text("Motivo: ${record.voidReason}", color = colors.inkSoft, fontSize = 12.sp)
        }
        // A null note adds nothing to the row.
        TransferDecisionMessages.rejectionNote(record)?.let { Text(it, color = colors.warning, fontSize = 12.sp) }
        // As on the parcel cards, the viewer needs both a store and a non-blank receiptId. Unlike
        // those cards, no "Sin comprobante" text is shown here when either is missing.
        if (attachments != null && record.receiptId.isNotBlank()) {
            ReceiptViewer(record.receiptId, attachments, tripId = record.tripId)
        }
        if (onVoid != null) {
            TextButton(onClick = onVoid) { Text("Anular cobro", color = colors.danger) }
        }
    }
}

/** La lista filtrada quedó vacía. */
@Composable
internal fun EmptyPaymentsCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        // The padding is on the text itself, so the 24dp inset is inside the card.
        Text(
            text = "No hay pasajeros para mostrar con este filtro.",
            modifier = Modifier.padding(24.dp),
            color = PaymentsNavy.copy(alpha = 0.68f),
        )
    }
}
