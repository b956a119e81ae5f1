/*
 * Renders settlement amount tiles and a full-screen detail dialog for one breakdown.
 * SettlementTile shows a label and a peso amount in a caller-supplied colour, and is greyed out
 * and not tappable when the amount is zero. SettlementDetailDialog picks the item list, total and
 * colour for the given kind from a SettlementBreakdown. For EXPENSES it uses the separately passed
 * expense list and total instead. It then shows a header with the person, receipt count and total,
 * a lazy list of rows and a close button. The colour getters are composable because they read the
 * Rutacash theme, so they can only be read during composition.
 */
package com.belrator.app.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.expenses.TripExpense
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash

// --- Estado de liquidación ---

internal val SettlementCashColor: Color @Composable get() = Rutacash.colors.paid
internal val SettlementCreditedColor: Color @Composable get() = Rutacash.colors.verify
internal val SettlementRejectedColor: Color @Composable get() = Rutacash.colors.ink
internal val SettlementExpenseColor: Color @Composable get() = Rutacash.colors.danger
internal val SettlementPendingColor: Color @Composable get() = Rutacash.colors.warning

/** Tarjeta de un desglose; solo se puede abrir si el importe no es cero. */
@Composable
internal fun SettlementTile(
    label: String,
    amount: Long,
    color: Color,
    modifier: Modifier,
    onOpen: () -> Unit
) {
    val colors = Rutacash.colors
    // Zero is the only value that disables the tile, so a negative amount is still shown in colour
    // and can be opened.
    val active = amount != 0L
    // Every tint below comes from this one value: 0.10 alpha for the fill, 0.35 for the border and
    // 0.8 for the hint. An inactive tile therefore greys out as a whole.
    val tint = if (active) color else colors.inkSoft
    // Clip comes before background so the fill follows the rounded corners. Clickable comes before
    // padding so the whole padded area responds to taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(tint.copy(alpha = 0.10f))
            .border(1.dp, tint.copy(alpha = 0.35f), RoundedCornerShape(10.dp))
            .clickable(enabled = active, onClick = onOpen)
            .padding(horizontal = 10.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(label, color = tint, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
        Text(PesoAmountFormat.format(amount), color = tint, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        // The hint appears under the same condition that enables the click, so it never offers a
        // detail view that cannot open.
        if (active) Text("Ver detalle ›", color = tint.copy(alpha = 0.8f), fontSize = 11.sp)
    }
}

/**
 * Detalle de un desglose concreto con sus comprobantes.
 */
@Composable
internal fun SettlementDetailDialog(
    kind: SettlementDetailKind,
    personName: String,
    breakdown: SettlementBreakdown,
    expenseItems: List<TripExpense>,
    expenseTotal: Long,
    accountNames: Map<String, String>,
    attachments: AttachmentStore?,
    onClose: () -> Unit
) {
    val colors = Rutacash.colors
    // Keyed on accountNames, so the lambda is rebuilt only when the map changes. A missing or
    // blank name falls back to "otra cuenta".
    val accountLabel: (String) -> String = remember(accountNames) {
        { id -> accountNames[id]?.takeIf { it.isNotBlank() } ?: "otra cuenta" }
    }
    // The breakdown holds no expense entries, so EXPENSES gets an empty items list and its total
    // from expenseTotal. Its rows are drawn from expenseItems instead.
    val (items, total, color) = when (kind) {
        SettlementDetailKind.CASH -> Triple(breakdown.cash, breakdown.cashTotal, SettlementCashColor)
        SettlementDetailKind.CREDITED -> Triple(breakdown.credited, breakdown.creditedTotal, SettlementCreditedColor)
        SettlementDetailKind.REJECTED -> Triple(breakdown.rejected, breakdown.rejectedTotal, SettlementRejectedColor)
        SettlementDetailKind.PENDING -> Triple(breakdown.pending, breakdown.pendingTotal, SettlementPendingColor)
        SettlementDetailKind.EXPENSES -> Triple(emptyList(), expenseTotal, SettlementExpenseColor)
    }
    // The count follows the list that is actually rendered; for example, three expenses give "3
    // comprobantes" even though items is empty.
    val count = if (kind == SettlementDetailKind.EXPENSES) expenseItems.size else items.size

    // Turning off the platform default width lets fillMaxSize below cover the whole screen instead
    // of a narrower dialog.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.surface)
                .padding(horizontal = 12.dp, vertical = 16.dp)
        ) {
            Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
                Text(
                    text = when (kind) {
                        SettlementDetailKind.CASH -> "Detalle · Efectivo"
                        SettlementDetailKind.CREDITED -> "Detalle · Acreditado"
                        SettlementDetailKind.REJECTED -> "Detalle · Rechazado"
                        SettlementDetailKind.PENDING -> "Detalle · Pendiente"
                        SettlementDetailKind.EXPENSES -> "Detalle · Gastos"
                    },
                    color = colors.ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                // Only a count of exactly 1 drops the plural "s", so 0 and 2 both read
                // "comprobantes".
                Text("$personName · $count comprobante${if (count == 1) "" else "s"}", color = colors.inkSoft, fontSize = 12.sp)
                Box(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(color.copy(alpha = 0.12f))
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    Text(
                        PesoAmountFormat.format(total),
                        color = color,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // weight(1f) gives the list whatever height the header and close button leave, so the
            // button stays on screen however many rows there are.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each branch shows its own empty message, so an empty expense list and an empty
                // breakdown read differently.
                if (kind == SettlementDetailKind.EXPENSES) {
                    if (expenseItems.isEmpty()) item {
                        Text(
                            "Sin gastos registrados.",
                            color = colors.inkSoft,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(top = 12.dp)
                        )
                    } else {
                        // items(count) calls the content built by SettlementDetailExpenseItems
                        // once for each index from 0 to size − 1.
                        items(expenseItems.size, itemContent = SettlementDetailExpenseItems(expenseItems, color, attachments))
                    }
                } else if (items.isEmpty()) item {
                    Text(
                        "Sin comprobantes en este desglose.",
                        color = colors.inkSoft,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 12.dp)
                    )
                } else {
                    // The kind and the account-name lookup are passed along with the list, so the
                    // row content can depend on them.
                    items(items.size, itemContent = SettlementDetailSettlementItems(items, kind, accountLabel, color, attachments))
                }
            }

            // The button calls the same onClose as the dismiss request, so tapping outside and
            // pressing Cerrar close the dialog the same way.
            TextButton(
                onClick = onClose,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
            ) { Text("Cerrar", color = colors.ink, fontWeight = FontWeight.SemiBold) }
        }
    }
}
