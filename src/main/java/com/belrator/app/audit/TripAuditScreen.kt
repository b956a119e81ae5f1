/*
 * Shows a trip's audit history as a filterable list, but only to roles that
 * `TripAccessPolicy.isStructuralEditor` accepts; any other role gets `AuditDeniedScreen`. The
 * trip's payment, expense, parcel, cash, status, closure, seat and review lists are merged once by
 * `TripAuditLog.of`. They are then narrowed by the chosen category with `TripAuditLog.filter` and
 * paired with row keys from `TripAuditKeys.of`. The chosen category is saved as the enum's name
 * string and parsed back on each composition. The `LazyColumn` shows a header with the route, date
 * and total count, then a row of filter chips, then one card per entry or an empty-state card.
 */
package com.belrator.app.audit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.cash.CashHandover
import com.belrator.app.dashboard.UserRole
import com.belrator.app.expenses.ExpenseReview
import com.belrator.app.expenses.TripExpense
import com.belrator.app.layout.MomentFormat
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripStatusChange
import com.belrator.app.trips.route
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

// Colores de la pantalla, resueltos desde el tema de Rutacash dentro de composicion.
private val AuditNavy: Color @Composable get() = Rutacash.colors.ink
/**
 * Transparent, so the parent's background shows through both the audit list and the denied screen.
 */
private val AuditBackground: Color @Composable get() = Color.Transparent
private val AuditPetrol: Color @Composable get() = Rutacash.colors.accent
private val AuditOrange: Color @Composable get() = Rutacash.colors.warning

/**
 * Pantalla de auditoria del viaje: quien hizo cada movimiento y cuando,
 * filtrable por categoria.
 *
 * Solo la ven los roles con permiso de edicion estructural; la propia pantalla
 * repite la prueba de permiso antes de mostrar nada.
 */
@Composable
fun TripAuditScreen(
    trip: Trip,
    role: UserRole,
    payments: List<PaymentRecord> = emptyList(),
    expenses: List<TripExpense> = emptyList(),
    parcels: List<TripParcel> = emptyList(),
    cashHandovers: List<CashHandover> = emptyList(),
    statusChanges: List<TripStatusChange> = emptyList(),
    closures: List<SeatAssignmentClosure> = emptyList(),
    accountNames: Map<String, String> = emptyMap(),
    onBack: () -> Unit,
    seatEvents: List<SeatEvent> = emptyList(),
    expenseReviews: List<ExpenseReview> = emptyList(),
    passengerRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
    reservationRoster: Map<TripSeatAssignmentKey, Passenger> = emptyMap(),
    supportIds: Set<String> = emptySet(),
) {
    // This returns before any `remember` call, so a denied role never builds the merged log.
    if (!TripAccessPolicy.isStructuralEditor(role)) {
        AuditDeniedScreen(onBack)
        return
    }
    // Saveable: la vista elegida sobrevive a un cambio de orientacion.
    val categoryKey = rememberSaveable(trip.id) { mutableStateOf<String?>(null) }

    // Se recalcula cuando cambia cualquiera de las listas del viaje.
    val entries = remember(
        trip.id,
        payments,
        expenses,
        parcels,
        cashHandovers,
        statusChanges,
        closures,
        seatEvents,
        expenseReviews,
        passengerRoster,
        reservationRoster,
        supportIds,
    ) {
        // `accountNames` is left out of the keys on purpose, because only `AuditEntryCard` reads
        // it when drawing. A change to names alone redraws the cards without rebuilding the log.
        TripAuditLog.of(
            trip.id,
            payments = payments,
            expenses = expenses,
            parcels = parcels,
            cashHandovers = cashHandovers,
            statusChanges = statusChanges,
            closures = closures,
            seatEvents = seatEvents,
            expenseReviews = expenseReviews,
            passengerRoster = passengerRoster,
            reservationRoster = reservationRoster,
            supportIds = supportIds,
        )
    }
    val selected = categoryKey.value?.let { runCatching { AuditCategory.valueOf(it) }.getOrNull() }
    val shown = remember(entries, selected) { TripAuditLog.filter(entries, selected) }
    // Clave estable por renglon para el LazyColumn.
    val keyed = remember(shown) { shown.zip(TripAuditKeys.of(shown)) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AuditBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = "${trip.route} \u00b7 ${trip.date}",
                    color = AuditNavy.copy(alpha = 0.72f),
                )
                // The count uses `entries`, not `shown`, so it stays the trip total whatever chip
                // is selected. Examples: 1 gives "1 movimiento"; 0 or 3 give "0 movimientos" and
                // "3 movimientos".
                Text(
                    text = entries.size.toString() + " movimiento" + (if (entries.size == 1) "" else "s"),
                    color = AuditNavy.copy(alpha = 0.62f),
                    fontSize = 13.sp,
                )
            }
        }

        // The whole chip row is a single item of the outer list and scrolls sideways on its own.
        item {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                item(key = "todos") {
                    FilterChip(
                        text = "Todo",
                        selected = selected == null,
                        onClick = { categoryKey.value = null },
                    )
                }
                items(AuditCategory.entries.toList(), key = { it.name }) { category ->
                    FilterChip(
                        text = category.displayName,
                        selected = selected == category,
                        onClick = { categoryKey.value = category.name },
                    )
                }
            }
        }

        // `shown` can be empty while the trip has entries, when the selected category has none.
        // The header still shows the full count in that case.
        if (shown.isEmpty()) {
            item { EmptyAuditCard() }
        } else {
            // Compose throws if two items in one lazy list share a key, so the keys from
            // `TripAuditKeys.of` must be distinct within `shown`.
            items(keyed, key = { it.second }) { (entry, _) ->
                AuditEntryCard(entry = entry, accountNames = accountNames)
            }
        }

        // Adds extra space below the last card on top of the 14 dp vertical content padding.
        item { Spacer(modifier = Modifier.height(8.dp)) }
    }
}

/**
 * Works out the actor line for one card. It uses a non-blank profile name from `accountNames`,
 * otherwise the account id, otherwise "cuenta local" when the id is blank. For example, id "acc-7"
 * with no map entry, or a blank name, shows "acc-7"; if `bySupport` is true it becomes "acc-7
 * (soporte de Rutacash)".
 */
@Composable
private fun AuditEntryCard(
    entry: TripAuditEntry,
    accountNames: Map<String, String>,
) {
    // Sin nombre de perfil se muestra el id de la cuenta.
    val rawName = accountNames[entry.actorAccountId]?.takeIf { it.isNotBlank() }
        ?: entry.actorAccountId.ifBlank { "cuenta local" }
    // Un movimiento hecho por soporte se marca.
    val actorName = if (entry.bySupport) {
        "$rawName (soporte de Rutacash)"
    } else {
        rawName
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The top row puts the category name on the left and the formatted time of
                // `atMillis` on the right.
                Text(
                    text = entry.category.displayName,
                    color = AuditPetrol,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = MomentFormat.format(entry.atMillis),
                    color = AuditNavy.copy(alpha = 0.62f),
                    fontSize = 12.sp,
                )
            }
            // Entries with `undoes` set are titled in the theme's warning color, so they stand out
            // from ordinary entries.
            Text(
                text = entry.title,
                color = if (entry.undoes) AuditOrange else AuditNavy,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // A blank detail is skipped, so it adds no empty text or extra 3 dp gap. Long details
            // are cut to three lines with an ellipsis.
            if (entry.detail.isNotBlank()) {
                Text(
                    text = entry.detail,
                    color = AuditNavy.copy(alpha = 0.75f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
            }
            Text(
                text = actorName,
                color = AuditNavy.copy(alpha = 0.62f),
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Selected chips draw as a filled button in the accent color, the others as outlined buttons. Both
 * use the same shape and padding, so chips keep the same size when the selection changes.
 */
@Composable
private fun FilterChip(text: String, selected: Boolean, onClick: () -> Unit) {
    if (selected) {
        Button(
            onClick = onClick,
            shape = RutacashShapes.button,
            colors = ButtonDefaults.buttonColors(
                containerColor = AuditPetrol,
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        ) {
            Text(text, fontSize = 12.sp)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            shape = RutacashShapes.button,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        ) {
            Text(text, fontSize = 12.sp)
        }
    }
}

/**
 * Shown whenever the filtered list is empty, including when only the selected category has no
 * entries.
 */
@Composable
private fun EmptyAuditCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface),
    ) {
        Text(
            text = "Aún no hay movimientos registrados en este viaje.",
            modifier = Modifier.padding(16.dp),
            color = AuditNavy.copy(alpha = 0.62f),
        )
    }
}

/** Pantalla para los roles sin permiso de auditoria. */
@Composable
private fun AuditDeniedScreen(onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AuditBackground)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Auditoría no autorizada",
            color = AuditNavy,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        Text(
            text = "Reúne los movimientos de todas las cuentas del viaje, así que la ven el Gerente y el Administrador.",
            color = AuditOrange,
        )
        // The back button is the only action on this screen, and `onBack` is the only way out.
        OutlinedButton(onClick = onBack, shape = RutacashShapes.button) {
            Text("Regresar")
        }
    }
}
