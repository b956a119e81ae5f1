/*
 * Draws three settlement screen pieces: an export card, a fares summary panel and a dialog for
 * presenting a provisional settlement. Each takes its data and callbacks from the caller and keeps
 * no shared state. The export card and the dialog only report choices through their callbacks, and
 * the fares panel derives its figures from one TripPaymentTotals.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belrator.app.layout.MoneyFigureItem
import com.belrator.app.layout.MoneyPanel
import com.belrator.app.layout.MoneyTone
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes
import kotlin.ranges.coerceAtLeast

@Composable
internal fun ExportCard(
    onExport: (reportType: String, printable: Boolean) -> Unit
) {
    Card(colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface), modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Exportar y compartir", color = SettlementNavy, fontWeight = FontWeight.Bold)
            // The first value of each pair is the key passed to onExport, while the second is only
            // the visible label, so renaming a label does not change what the caller receives.
            listOf("cobros" to "Cobros", "gastos" to "Gastos", "rendicion" to "Rendición").forEach { (type, label) ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                    Text(label, modifier = Modifier.weight(1f), color = SettlementNavy)
                    // PDF sends printable = true and Excel sends false, so the caller tells the
                    // two formats apart by this flag alone.
                    OutlinedButton(onClick = { onExport(type, true) }, shape = RutacashShapes.button) { Text("PDF") }
                    OutlinedButton(onClick = { onExport(type, false) }, shape = RutacashShapes.button) { Text("Excel") }
                }
            }
        }
    }
}

/**
 * The amount still owed subtracts the pending total and is clamped at zero. For example,
 * outstanding 5000 and pending 2000 show 3000, while outstanding 1000 and pending 1500 show 0
 * instead of a negative figure.
 */
@Composable
private fun FaresCard(totals: TripPaymentTotals) {
    // "Falta cobrar" sigue siendo deuda del pasajero; lo `pendingTotal` ya
    // no es deuda, va aparte como VERIFY.
    MoneyPanel(
        figures = listOf(
            MoneyFigureItem("Vendido", totals.fareTotal),
            MoneyFigureItem("Cobrado", totals.confirmedTotal, MoneyTone.PAID),
            MoneyFigureItem(
                "Falta cobrar",
                (totals.outstandingTotal - totals.pendingTotal).coerceAtLeast(0),
                MoneyTone.OWES,
            ),
            MoneyFigureItem("A verificar", totals.pendingTotal, MoneyTone.VERIFY),
        ),
        title = "Pasajes",
    )
}

@Composable
internal fun PresentSettlementDialog(
    calculated: Long,
    onDismiss: () -> Unit,
    onConfirm: (actualClosedPesos: Long?, note: String) -> Unit,
) {
    // rememberSaveable keeps both typed fields across activity recreation, so a rotation does not
    // wipe a half-entered amount or note.
    var actualText by rememberSaveable { mutableStateOf("") }
    var note by rememberSaveable { mutableStateOf("") }
    // Parsed again on every recomposition from the current text, so the confirm button always
    // sends the value currently shown in the field.
    val actual = PassengerAmountParser.parse(actualText)
    // Puede confirmarse con o sin monto real.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(enabled = true, onClick = { onConfirm(actual, note) }) { Text("Presentar provisional") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text("Presentar rendición provisional") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The calculated amount is only displayed and is not passed back through
                // onConfirm.
                Text("Calculado: ${PesoAmountFormat.format(calculated)}")
                // Every non-digit character is dropped as the user types, so a pasted "1.500"
                // becomes "1500" before it reaches the parser.
                OutlinedTextField(value = actualText, onValueChange = { actualText = it.filter(Char::isDigit) }, label = { Text("Monto real cerrado (opcional)") }, prefix = { Text("$") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = note, onValueChange = { note = it }, label = { Text("Nota / diferencia") }, modifier = Modifier.fillMaxWidth())
                Text("Después de presentada se bloquean cobros y gastos editables.")
            }
        },
    )
}
