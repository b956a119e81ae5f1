/*
 * Renders a dashboard card with two parts: a passenger search and a collapsible summary across all
 * trips. The query text and the expanded flag are kept in rememberSaveable state, so both survive
 * recreation. Each recomposition calls the caller's search lambda once the query is long enough.
 * The summary lambda is called only while the card is expanded. Tapping a result passes it back
 * through onOpenResult. Amounts are formatted with pesos, and summary rows are laid out with Line.
 */
package com.belrator.app.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.layout.Plurals
import com.belrator.app.payments.SeatLabels
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes
import kotlin.math.abs

// File-local palette taken from the theme.
private val summaryNavy: Color @Composable get() = Rutacash.colors.ink
private val summaryPetrol: Color @Composable get() = Rutacash.colors.accent
private val summaryOrange: Color @Composable get() = Rutacash.colors.warning
private val summaryGreen: Color @Composable get() = Rutacash.colors.paid

// Formats an amount with dots as thousands separators, e.g. "$ 1.234" or "$ -1.234".
private fun pesos(n: Long): String {
    // The digits are grouped from the right by reversing the string, chunking it in threes, and
    // reversing it again. For example, 1234567 becomes "7654321", then the chunks "765", "432",
    // "1", then "765.432.1", and finally "1.234.567".
    val digits = abs(n).toString().reversed().chunked(3).joinToString(".").reversed()
    return if (n < 0) "\$ -$digits" else "\$ $digits"
}

/**
 * Card with a passenger search and a collapsible summary across all trips.
 */
@Composable
fun CeoSummaryCard(
    summary: () -> CeoSummary,
    search: (String) -> List<PassengerSearchResult>,
    accountNames: Map<String, String>,
    onOpenResult: (PassengerSearchResult) -> Unit,
) {
    // Passenger search first, then the collapsible summary.
    val query = rememberSaveable { mutableStateOf("") }
    // The summary opens closed.
    val showCeo = rememberSaveable { mutableStateOf(false) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Buscar pasajero", color = summaryNavy, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nombre, apellido o documento") },
                singleLine = true,
            )
            // The length check uses the trimmed query, but search receives the raw text. For
            // example, " a " trims to one character, so no search runs. Search runs again on every
            // recomposition while the check passes.
            val results = if (query.value.trim().length >= 2) search(query.value) else emptyList()
            // The no-match message appears only when a search actually ran and returned nothing. A
            // shorter query shows neither the message nor any results.
            if (query.value.trim().length >= 2 && results.isEmpty()) {
                Text("Nadie coincide en los viajes.", color = summaryNavy.copy(alpha = 0.7f), fontSize = 13.sp)
            }
            // Because clickable comes before padding, the tappable area of each result includes
            // its vertical padding.
            results.forEach { result ->
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpenResult(result) }
                    .padding(vertical = 6.dp)) {
                    Text(
                        "${result.passenger.lastName}, ${result.passenger.firstName} · ${result.passenger.documentNumber}",
                        color = summaryNavy,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Only TripRosterKind.RESERVED is labelled "Reserva". Every other kind is
                    // shown as "Vendido".
                    Text(
                        "${result.trip.route} · ${result.trip.date} · ${SeatLabels.seatWithLeg(result.key.seatKey)} · " +
                            if (result.kind == TripRosterKind.RESERVED) "Reserva" else "Vendido",
                        color = summaryPetrol,
                        fontSize = 12.sp,
                    )
                }
            }

            // Collapsible summary across all trips.
            HorizontalDivider(color = summaryNavy.copy(alpha = 0.12f))
            OutlinedButton(onClick = { showCeo.value = !showCeo.value },
                modifier = Modifier.fillMaxWidth(),
                shape = RutacashShapes.button) {
                Text(if (showCeo.value) "Ocultar resumen general" else "Ver resumen general y estadísticas")
            }
            if (showCeo.value) {
                // Because summary() is called here, the totals are recomputed on each
                // recomposition of the open card and are never computed while it is closed.
                val ceo = summary()
                Text("Todos los viajes", color = summaryNavy, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Line("Butacas vendidas", ceo.seatsSold.toString(), summaryNavy)
                Line("Total vendido", pesos(ceo.sold), summaryNavy)
                Line("Cobrado", pesos(ceo.collected), summaryGreen)
                Line("A cobrar", pesos(ceo.toCollect), summaryOrange)
                // The pending-transfers row is shown only when the amount is positive.
                if (ceo.awaiting > 0) Line("Transferencias a verificar", pesos(ceo.awaiting), summaryPetrol)
                Line("Gastos", pesos(ceo.expenses), summaryNavy)

                Text("Por viaje", color = summaryNavy, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // A trip is listed if it has at least one seat sold or a positive expense. Trips
                // with neither are hidden from the per-trip list, although they still count in the
                // overall totals above.
                ceo.trips.filter { it.seatsSold > 0 || it.expenses > 0 }.forEach { t ->
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text("${t.label}${if (t.archived) " · archivado" else ""} · ${t.status.displayName}",
                            color = summaryNavy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Text("${Plurals.of(t.seatsSold, "butaca", "butacas")} · vendido ${pesos(t.sold)} · cobrado ${pesos(t.collected)} · a cobrar ${pesos(t.toCollect)} · gastos ${pesos(t.expenses)}",
                            color = summaryNavy.copy(alpha = 0.75f), fontSize = 12.sp)
                    }
                }

                Text("Por vendedora", color = summaryNavy, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                ceo.sellers.forEach { s ->
                    val name = accountNames[s.accountId].orEmpty().ifBlank { s.accountId.ifBlank { "Sin cuenta" } }
                    Line("$name · ${Plurals.of(s.seatsSold, "butaca", "butacas")}", "${pesos(s.sold)} (cobrado ${pesos(s.collected)})", summaryNavy)
                }

                Text("Por mes (cobrado y gastado)", color = summaryNavy, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // Months are listed in the order ceo.months provides them. CeoSummaries.monthLabel
                // turns each month value into its label.
                ceo.months.forEach { m ->
                    Line(CeoSummaries.monthLabel(m.month), "${pesos(m.collected)} · gastos ${pesos(m.expenses)}", summaryNavy)
                }
                Text("Las ventas no guardan fecha: por mes se cuenta lo cobrado y lo gastado. Incluye los viajes archivados.", color = summaryNavy.copy(alpha = 0.6f), fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun Line(label: String, value: String, color: Color) {
    // The label has a weight of 1f, so it fills the remaining width and wraps, while the value
    // keeps its natural width at the right edge. Top alignment keeps the value level with the
    // first line of a wrapped label.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Text(label, modifier = Modifier.weight(1f), color = color.copy(alpha = 0.85f), fontSize = 13.sp)
        Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
