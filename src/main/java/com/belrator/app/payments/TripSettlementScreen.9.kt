/*
 * Two private composables for closing a trip's settlement, both reading a TripSettlement.
 * PresentSettlementDialog holds the typed counted cash and a note in local state, shows the
 * expected hand-over amount, and passes the parsed amount and note to onConfirm.
 * SettlementSummaryCard adds the trip and parcel totals for each payment channel, includes
 * optional rows only when they are positive, and hands the rows to MoneyPanel.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.layout.MoneyFigureItem
import com.belrator.app.layout.MoneyPanel
import com.belrator.app.layout.MoneyTone
import com.belrator.app.seatmap.AmountInputFormat
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.ThousandsVisualTransformation
import com.belrator.app.ui.theme.RutacashShapes

@Composable
private fun PresentSettlementDialog(
    settlement: TripSettlement,
    onConfirm: (cashBalance: Long, reason: String) -> Unit,
    onDismiss: () -> Unit
) {
    // The cashier types the cash actually counted, plus a free-text note.
    var counted by remember { mutableStateOf("") }
    // The note is optional, so an empty reason still allows confirming.
    var reason by remember { mutableStateOf("") }

    // toLongOrNull gives null for an empty field or for a number too large for a Long, so either
    // case disables the confirm button.
    val countedValue = counted.toLongOrNull()
    // The expected amount is only displayed; the counted figure never has to match it.
    val expected = settlement.cashToHandOver

    // Zero counts as a valid entry, so a trip with no cash left can still be closed.
    val canConfirm = countedValue != null && countedValue >= 0L

    // The "?: 0L" fallback in confirmButton only satisfies the type, because the button is enabled
    // only while countedValue is non-null.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Cerrar viaje #${settlement.trip.tripNumber}", color = SettlementNavy, fontWeight = FontWeight.Bold, fontSize = 17.sp) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // coerceAtLeast(0) shows a negative expected amount as zero. For example, -500 is
                // displayed as 0.
                Text(
                    "Contá el efectivo que tenés del viaje y escribilo. Según los libros te corresponde entregar ${PesoAmountFormat.format(expected.coerceAtLeast(0))}. Si no coincide, la diferencia queda a la vista de quien aprueba.",
                    color = SettlementNavy.copy(alpha = 0.78f),
                    fontSize = 13.sp,
                )
                // The physically counted amount, kept as digits only.
                OutlinedTextField(
                    value = counted,
                    onValueChange = { counted = AmountInputFormat.digitsOf(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Efectivo contado real (\$)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    visualTransformation = ThousandsVisualTransformation(),
                )
                // This field is not single-line, so a longer explanation can wrap.
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Motivo de la diferencia") },
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(countedValue ?: 0L, reason) },
                enabled = canConfirm,
                shape = RutacashShapes.button,
            ) { Text("Cerrar viaje") }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) { Text("Cancelar") }
        },
        containerColor = Color.White,
        shape = RutacashShapes.button,
    )
}

@Composable
private fun SettlementSummaryCard(settlement: TripSettlement) {
    // Rows appear in a fixed order, and the pending-transfer and transfer-expense rows are added
    // only when their amounts are positive.
    val items = buildList {
        // Passenger and parcel cash are summed. For example, 12000 + 3000 gives 15000.
        add(MoneyFigureItem("Entró en efectivo", settlement.totals.cashCredited + settlement.parcels.cashCredited, MoneyTone.PAID))
        add(MoneyFigureItem("Transferencias", settlement.totals.transferCredited + settlement.parcels.transferCredited))
        // Pending transfers stay separate from credited transfers and are not added to that row.
        val pendingTransfers = settlement.totals.transferPending + settlement.parcels.transferPending
        if (pendingTransfers > 0) add(MoneyFigureItem("A verificar", pendingTransfers, MoneyTone.VERIFY))
        add(MoneyFigureItem("Gastos en efectivo", settlement.expenses.cash, MoneyTone.EXPENSE))
        if (settlement.expenses.transfer > 0) add(MoneyFigureItem("Gastos por transferencia", settlement.expenses.transfer, MoneyTone.MUTED))
        // The hand-over amount is shown as stored, without the zero clamp that the dialog applies.
        add(MoneyFigureItem("Efectivo a entregar", settlement.cashToHandOver))
    }
    MoneyPanel(
        items = items,
        caption = "Total del viaje",
        footnote = "El efectivo a entregar ya tiene descontados los gastos pagados en efectivo.",
    )
}
