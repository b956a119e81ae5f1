/*
 * Shows the passengers of one trip as a scrollable list for one leg at a time, with search, seat
 * or surname ordering, rows that expand to show details, payment colouring and a PDF export. The
 * main screen first checks access, then builds trip-scoped entries from the two rosters and
 * filters them into rows by leg, query and order. Seat summaries, looked up by seat key, decide
 * each row's colour and pill. Export goes through three pieces of state in turn: the leg name
 * opens the dialog, the built bytes wait for the save picker, and a notice line reports the
 * result.
 */
package com.belrator.app.trips

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.brand.DataNotice
import com.belrator.app.export.PassengerListPdf
import com.belrator.app.export.PassengerListReports
import com.belrator.app.export.ShareFile
import com.belrator.app.export.TablePdf
import com.belrator.app.layout.BigChoiceTile
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.CountChip
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.SeatBadge
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.layout.StatusPill
import com.belrator.app.payments.PaymentRowText
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.payments.SeatLabels
import com.belrator.app.persistence.TripScopedRoster
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerCounts
import com.belrator.app.seatmap.PassengerKind
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatPaymentState
import com.belrator.app.seatmap.SeatPaymentView
import com.belrator.app.seatmap.SeatPurchase
import com.belrator.app.seatmap.SeatStatusPalette
import com.belrator.app.seatmap.SeatStatusResolver
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes
import java.util.Locale

/**
 * Read from the theme on each composition, so it follows theme changes; it is internal because
 * other screens use it too.
 */
internal val passengerNavy: Color
    @Composable get() = Rutacash.colors.ink

/**
 * Transparent, so whatever the parent draws behind this screen shows through.
 */
private val passengerBackground: Color
    @Composable get() = Color.Transparent

private val passengerGreen: Color
    @Composable get() = Rutacash.colors.paid

private val passengerGold: Color
    @Composable get() = Rutacash.colors.reserved

private val passengerOrange: Color
    @Composable get() = Rutacash.colors.warning

/**
 * The screen needs either view or edit permission. With neither, it shows only the denied screen.
 * With one, it builds entries from both rosters, picks the leg and order from saved names, filters
 * rows by the search text, and renders them with summaries matched by seat key; export actions use
 * the same summaries.
 */
@Composable
fun TripPassengersScreen(
    trip: Trip,
    access: TripSeatMapAccess,
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    summaries: List<SeatAccountSummary> = emptyList(),
    onBack: () -> Unit,
    includeAmounts: Boolean = true,
    onOpenSeat: (SeatAssignmentKey) -> Unit = {}
) {
    // Edit permission alone is enough to see the list; the seat map (canOpen) is not needed.
    if (!access.canViewPassengers && !access.canEditPassengers) {
        // Returning here happens before any state is remembered, so none of the list's state
        // exists for an account without permission.
        PassengerAccessDeniedScreen(onBack)
        return
    }

    val context = LocalContext.current
    val tripId = trip.id
    // Name of the leg whose export dialog is open.
    val export = remember(tripId) { mutableStateOf<String?>(null) }
    // PDF waiting for the user to pick where to save it.
    val pendingExport = remember(tripId) { mutableStateOf<ByteArray?>(null) }
    // One-line message shown as the first list item; save and share results set it, and a
    // successful share clears it.
    val notice = remember(tripId) { mutableStateOf<String?>(null) }
    // The save picker's callback takes the bytes stashed in pendingExport and clears them before
    // writing, so a later result with nothing stashed writes nothing.
    val createPdf = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument(ShareFile.PDF)
    ) { target ->
        val bytes = pendingExport.value
        pendingExport.value = null
        // A null target means the user cancelled the picker; in that case the bytes are dropped
        // and no notice is shown.
        if (target != null && bytes != null) {
            val saved = runCatching {
                // `use` returns Unit, so the comparison is true only when a stream was opened; a
                // null stream gives false, and any exception while writing is caught and also
                // gives false.
                context.contentResolver.openOutputStream(target)?.use { it.write(bytes) } != null
            }.getOrDefault(false)
            notice.value = if (saved) "Lista guardada."
            else "No se pudo guardar la lista. Probá de nuevo o compartila."
        }
    }

    // Recomputed only when either roster or the trip id changes, not on every recomposition.
    val entries = remember(passengerRoster, reservationRoster, tripId) {
        TripScopedRoster.entriesFor(passengerRoster, reservationRoster, trip.id)
    }
    // Stored as the enum name so it survives recreation; the tripId key resets it to the outbound
    // leg when another trip is shown.
    val selectedLegName = rememberSaveable(tripId) { mutableStateOf(JourneyLeg.OUTBOUND.name) }
    // One-way trips always use the outbound leg, whatever was saved; a saved name that no longer
    // parses also falls back to outbound.
    val selectedLeg = if (trip.oneWay) JourneyLeg.OUTBOUND else runCatching {
        JourneyLeg.valueOf(selectedLegName.value)
    }.getOrDefault(JourneyLeg.OUTBOUND)
    val orderName = rememberSaveable(tripId) { mutableStateOf(PassengerOrder.SEAT.name) }
    // Same fallback as the leg: an unreadable saved name sorts by seat.
    val order = runCatching { PassengerOrder.valueOf(orderName.value) }
        .getOrDefault(PassengerOrder.SEAT)
    val searchQuery = rememberSaveable(tripId) { mutableStateOf("") }
    // Holds the key of the single expanded row, or null when all rows are collapsed.
    val expandedRow = rememberSaveable(tripId) { mutableStateOf<String?>(null) }
    val query = searchQuery.value
    // The query is read into a local so that typing changes a remember key and the rows are
    // refiltered.
    val rows = remember(entries, selectedLeg, query, order) {
        TripPassengerList.rows(entries, selectedLeg, searchQuery.value, order)
    }
    // Seat key to summary; if two summaries share a key, the later one in the list wins.
    val byKey = remember(summaries) { summaries.associateBy { it.seatKey } }
    val rutaColors = Rutacash.colors

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(passengerBackground),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The notice comes first so the result of a save or share is seen without scrolling.
        val message = notice.value
        if (message != null) {
            item {
                Text(
                    message,
                    color = passengerNavy,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        item {
            Text(
                "${trip.coachLabel} · ${trip.route} · ${trip.date}",
                color = rutaColors.inkSoft,
                fontSize = 13.sp
            )
        }
        // Leg tiles appear only for round trips; each tile shows that leg's own head count, e.g. 1
        // gives "1 persona" and 3 gives "3 personas".
        if (!trip.oneWay) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    JourneyLeg.entries.forEach { leg ->
                        val people = TripPassengerList.peopleOn(entries, leg)
                        BigChoiceTile(
                            "${leg.displayName}\n$people ${if (people == 1) "persona" else "personas"}",
                            selectedLeg == leg,
                            {
                                // Switching legs also collapses whatever row was open.
                                selectedLegName.value = leg.name
                                expandedRow.value = null
                            },
                            Modifier.weight(1f),
                            minHeight = 60
                        )
                    }
                }
            }
        }
        item {
            // The count uses every entry on the leg, ignoring the search. For example, 12 entries
            // carrying 2 lap minors read "12 butacas + 2 menores a upa, sin asiento. Es la lista
            // para contar en la puerta."
            val onLeg = TripPassengerList.onLeg(entries, selectedLeg)
            val lapMinors = PassengerCounts.lapMinorCount(onLeg.map { it.passenger })
            val minorsText = if (lapMinors > 0)
                " + $lapMinors ${if (lapMinors == 1) "menor" else "menores"} a upa, sin asiento"
            else ""
            Text(
                "${onLeg.size} ${if (onLeg.size == 1) "butaca" else "butacas"}$minorsText" +
                    ". Es la lista para contar en la puerta.",
                color = rutaColors.inkSoft,
                fontSize = 13.sp
            )
        }
        // The empty card appears only when the trip has no entries at all; then the search box and
        // sort chips are hidden too.
        if (entries.isEmpty()) {
            item { EmptyPassengersCard() }
        } else {
            item {
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Buscar pasajero") },
                    placeholder = { Text("Nombre, documento o asiento") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp)
                )
            }
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Ordenar:", color = rutaColors.inkSoft, fontSize = 13.sp)
                    CountChip("Por asiento", order == PassengerOrder.SEAT, { orderName.value = PassengerOrder.SEAT.name })
                    CountChip("Por apellido", order == PassengerOrder.NAME, { orderName.value = PassengerOrder.NAME.name })
                }
            }
            // An empty result with a blank search means nobody boards on this leg; otherwise the
            // trimmed query is quoted as having no match.
            if (rows.isEmpty()) {
                item {
                    Text(
                        if (searchQuery.value.isBlank()) "Nadie sube en la ${selectedLeg.displayName.lowercase(Locale.ROOT)}."
                        else "Nadie coincide con «${searchQuery.value.trim()}».",
                        color = passengerNavy.copy(alpha = 0.7f),
                        fontSize = 13.sp
                    )
                }
            }
            // Row content is built once and invoked per index. Row keys must be distinct, since
            // LazyColumn rejects duplicate keys, and they let rows keep their place when the
            // filter or order changes.
            val rowContent = TripPassengersItemContent(rows, includeAmounts, expandedRow, onOpenSeat, byKey)
            items(rows.size, key = { rows[it].key }) { index -> rowContent.invoke(this, index) }
            // The legend is shown only with amounts, because only then do badge colours come from
            // payment state.
            if (includeAmounts) {
                item { SeatColorLegend() }
            }
        }
        // The share button depends on summaries, not rosters, because export builds its PDF from
        // summaries.
        if (summaries.isNotEmpty()) {
            item {
                SecondaryActionButton(
                    "Compartir la lista de ${selectedLeg.displayName.lowercase(Locale.ROOT)}",
                    { export.value = selectedLeg.name }
                )
            }
        }
        // Footer shown only while the demo-data flag is on.
        if (DataNotice.show) {
            item {
                Text(
                    "Los datos son de demostración.",
                    color = passengerNavy.copy(alpha = 0.6f),
                    fontSize = 12.sp
                )
            }
        }
    }

    // The dialog stays open while a leg name is held; every export path clears it.
    val exportLegName = export.value
    if (exportLegName != null) {
        ExportLegDialog(
            legName = exportLegName,
            onDismiss = { export.value = null },
            onExport = { leg, forDut, fileShare ->
                val occupied = PassengerListReports.occupiedOnly(summaries)
                val bytes = if (forDut) TablePdf.build(PassengerListReports.dut(trip, occupied, leg))
                else PassengerListPdf.build(PassengerListReports.of(trip, occupied, leg), includeAmounts)
                export.value = null
                val fileName = (if (forDut) PassengerListReports.dutFileName(trip, leg)
                else PassengerListReports.fileName(trip, leg)) + ".pdf"
                if (fileShare) {
                    val shared = ShareFile.share(
                        context,
                        bytes,
                        fileName,
                        ShareFile.PDF,
                        if (forDut) "Lista para el DUT" else "Lista de pasajeros"
                    )
                    // A successful share clears any earlier notice; a failed share replaces it
                    // with an error.
                    notice.value = if (!shared) "No se pudo compartir la lista." else null
                } else {
                    // The bytes must be stashed before launching, because the picker's callback
                    // reads them from here.
                    pendingExport.value = bytes
                    createPdf.launch(fileName)
                }
            }
        )
    }
}

/**
 * Parses the leg name, falling back to outbound, and maps its four buttons onto onExport(leg,
 * forDut, fileShare). "Compartir" shares and "Guardar" saves, first for the full list and then for
 * the DUT list. The confirm button only closes.
 */
@Composable
private fun ExportLegDialog(
    legName: String,
    onDismiss: () -> Unit,
    onExport: (JourneyLeg, Boolean, Boolean) -> Unit
) {
    val leg = runCatching { JourneyLeg.valueOf(legName) }.getOrDefault(JourneyLeg.OUTBOUND)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) { Text("Cerrar") }
        },
        title = { Text("Lista de ${leg.displayName.lowercase(Locale.ROOT)}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "En PDF, para imprimir o mandar por mensaje.",
                    color = passengerNavy.copy(alpha = 0.78f),
                    fontSize = 13.sp
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Full list shared: (leg, false, true).
                    Button(
                        onClick = { onExport(leg, false, true) },
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button
                    ) { Text("Compartir") }
                    OutlinedButton(
                        onClick = { onExport(leg, false, false) },
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button
                    ) { Text("Guardar") }
                }
                Text(
                    "Lista para el DUT: sólo apellido, nombre y DNI.",
                    modifier = Modifier.padding(top = 6.dp),
                    color = passengerNavy,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // DUT list shared: (leg, true, true); the button below saves it with (leg,
                    // true, false).
                    Button(
                        onClick = { onExport(leg, true, true) },
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button
                    ) { Text("Compartir") }
                    OutlinedButton(
                        onClick = { onExport(leg, true, false) },
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button
                    ) { Text("Guardar") }
                }
            }
        }
    )
}

/**
 * The label column has a fixed 84dp width so values line up across lines, and long values wrap in
 * the remaining width.
 */
@Composable
private fun DetailLine(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        Text(
            text = label,
            modifier = Modifier.width(84.dp),
            color = Rutacash.colors.inkSoft,
            fontSize = 13.sp
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = passengerNavy,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Paid and owing colours go through the same resolver and palette as the seat badges, so the
 * legend matches them; pending verification uses its palette constant and reserved uses the theme
 * colour.
 */
@Composable
internal fun SeatColorLegend() {
    val rutaColors = Rutacash.colors
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        listOf(
            "Pagó" to Color(SeatStatusPalette.argbFor(SeatStatusResolver.paymentStatusOf(SeatPaymentState.PAID))),
            "Debe" to Color(SeatStatusPalette.argbFor(SeatStatusResolver.paymentStatusOf(SeatPaymentState.OWES))),
            "A verificar" to Color(SeatStatusPalette.PENDING_VERIFICATION_ARGB),
            "Reservado" to rutaColors.reserved
        ).forEach { (label, color) ->
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.size(10.dp).background(color, RoundedCornerShape(3.dp)))
                Text(label, color = rutaColors.inkSoft, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Shown when the trip has no passengers or reservations at all.
 */
@Composable
internal fun EmptyPassengersCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Rutacash.colors.surface)
    ) {
        Text(
            "Sin pasajeros en este viaje.",
            modifier = Modifier.padding(14.dp),
            color = passengerNavy.copy(alpha = 0.62f),
            fontSize = 13.sp
        )
    }
}

/**
 * Blocks the passenger list with a lock icon, a message and a back button that calls onBack.
 */
@Composable
private fun PassengerAccessDeniedScreen(onBack: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(passengerBackground).padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, tint = passengerNavy)
        Text(
            text = "Pasajeros no autorizados",
            color = passengerNavy,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display
        )
        Text(
            text = "La cuenta actual no tiene permiso para consultar el padrón de este viaje.",
            color = passengerNavy.copy(alpha = 0.7f)
        )
        Button(
            onClick = onBack,
            shape = RutacashShapes.button
        ) { Text("Volver") }
    }
}

/**
 * A tap toggles expansion through onToggle. The collapsed row shows a coloured seat badge, the
 * name, the other seats of a multi-seat purchase, a document and boarding line, and an optional
 * status pill. Expanding adds detail lines, lap minors and a button that calls onOpenSeat.
 */
@Composable
internal fun PassengerRowCard(
    row: TripPassengerRow,
    summary: SeatAccountSummary?,
    showMoney: Boolean,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenSeat: () -> Unit,
) {
    val rutaColors = Rutacash.colors
    val passenger = row.passenger
    // A reservation with nothing credited keeps the reserved colour even when amounts are shown.
    val paymentColor = if (showMoney && summary != null && !(row.reserved && summary.creditedAmount == 0L))
        // Without amounts or without a summary, the colour is gold for reservations and green
        // otherwise; for example, a reserved seat with 0 credited stays gold even when amounts are
        // shown.
        Color(SeatStatusPalette.argbFor(SeatStatusResolver.paymentStatusOf(SeatPaymentView.stateOf(summary))))
    else if (row.reserved) passengerGold else passengerGreen

    ClearCard(onClick = onToggle) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            SeatBadge(row.seatNumber.toString(), paymentColor)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    row.name.ifBlank { "Sin nombre" },
                    color = passengerNavy,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A purchase that covers several seats lists all of them.
                if (row.purchaseSeats.size > 1) {
                    Text(
                        "Compra de ${row.purchaseSeats.size} asientos: " +
                            SeatPurchase.seatList(row.purchaseSeats.map { it.seatKey }),
                        color = rutaColors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // A missing document type and number trim to an empty string and are dropped, and
                // the boarding point is added only when it is not blank; with both missing, the
                // line is empty.
                val facts = listOf(
                    "${documentLabel(passenger)} ${passenger.documentNumber}".trim(),
                    passenger.boardingPoint.takeIf { it.isNotBlank() }?.let { "sube en ${PlaceNames.display(it)}" }
                ).filterNotNull().filter { it.isNotBlank() }
                Text(
                    facts.joinToString(" · "),
                    color = rutaColors.inkSoft,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (showMoney && summary != null) {
                // The "Reservado" pill needs both credited and pending at 0. A reservation with
                // something pending but nothing credited keeps the gold badge yet shows the pill
                // computed from its summary.
                val reservedLabelAndTone =
                    if (row.reserved && summary.creditedAmount == 0L && summary.pendingAmount == 0L)
                        "Reservado" to MoneyTone.WARNING
                    else PaymentRowText.pill(summary)
                StatusPill(reservedLabelAndTone.first, reservedLabelAndTone.second)
            } else if (row.reserved) {
                StatusPill("Reservado", MoneyTone.WARNING)
            }
        }

        // Blank phone and place values read "Sin cargar" instead of leaving an empty line.
        if (expanded) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                DetailLine("Butaca", SeatLabels.seatWithLeg(row.entry.seatKey))
                DetailLine("Viaja", passenger.journey.displayName)
                DetailLine("Teléfono", passenger.phone.ifBlank { "Sin cargar" })
                DetailLine("Sube en", PlaceNames.display(passenger.boardingPoint).ifBlank { "Sin cargar" })
                DetailLine("Baja en", PlaceNames.display(passenger.alightingPoint).ifBlank { "Sin cargar" })
                // The responsible adult is shown only for minors travelling in their own seat.
                if (passenger.kind == PassengerKind.MINOR) {
                    DetailLine("Menor", passenger.responsibleAdult.ifBlank { "Sin adulto responsable cargado" })
                }
            }
            // One orange line per lap minor; " · DNI" is added only when the minor's document is
            // not blank.
            passenger.lapMinors.forEach { minor ->
                Text(
                    "Lleva un menor a upa: ${minor.fullName}" +
                        minor.documentNumber.takeIf { it.isNotBlank() }?.let { " · DNI $it" }.orEmpty(),
                    color = passengerOrange,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Hands off to the caller's onOpenSeat with this row's seat.
            SecondaryActionButton("Ver en el mapa", onOpenSeat)
        }
    }
}

/**
 * Only the document type's label; the number is appended where this is called.
 */
private fun documentLabel(passenger: Passenger): String = passenger.documentType.label
