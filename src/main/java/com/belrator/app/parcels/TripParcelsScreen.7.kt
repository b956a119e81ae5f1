/*
 * Shows one trip's parcel manifest, records new parcels through a form, and changes the status of
 * each piece. TripParcelsScreen first resolves the trip id and waits for the manifest from
 * rememberParcelManifest. It then draws totals, the sections of piece rows, and a bulk delivery
 * button. Row buttons and the bulk button write straight to ParcelStore, while a return goes
 * through a dialog that requires a reason. ParcelFormContent keeps its inputs in saveable state
 * and checks price, total and receipt on save. It then hands one ParcelForm to the screen, which
 * stores it through ParcelLoadingService and closes the form on success.
 */
package com.belrator.app.parcels

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptPicker
import com.belrator.app.layout.BigChoiceTile
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.payments.ReceiptRequirement
import com.belrator.app.payments.localReceiptOptional
import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.seatmap.AmountInputFormat
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.ThousandsVisualTransformation
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes
import com.belrator.app.ui.theme.RutacashTheme

/**
 * Preview with synthetic onboard passengers and no attachment store, so the form treats the
 * receipt as optional and never shows the receipt picker.
 */
@Preview(name = "Cargar mercancia", showBackground = true, widthDp = 412)
@Composable
private fun ParcelFormPreview() {
    RutacashTheme {
        ParcelFormContent(
            onboardPassengers = RutacashPreviewSynthetic.onboardPassengers,
            attachments = null,
            onCancel = {},
            onConfirm = {},
        )
    }
}

/**
 * Error text the form shows when ReceiptRequirement reports a missing receipt; it is the same
 * value as ReceiptRequirement.parcelRequiredError.
 */
val parcelPickupReceiptRequiredError = ReceiptRequirement.parcelRequiredError

/**
 * ParcelPrimary is a fixed color, while the two getters below read the theme on every call, so
 * they follow theme changes and can only be read inside composable code.
 */
internal val ParcelPrimary = Color(0xFF6C4BB4)
private val ParcelNavy @Composable get() = Rutacash.colors.ink
private val ParcelOrange @Composable get() = Rutacash.colors.owes

@Composable
internal fun TripParcelsScreen(
    tripId: String,
    parcels: ParcelStore,
    takings: TripPassengerStore,
    pieces: TripPieceStore?,
    passengers: TripRosterStore?,
    attachments: AttachmentStore?,
    onMissingTitle: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // ParcelAccess.require turns the raw trip string into the id used by load and
    // ParcelLoadingService, remembered per tripId; a null result shows a message and stops
    // composing the screen. setStatus and markEverythingDelivered below take the raw tripId
    // instead of this id.
    val id = remember(tripId) { ParcelAccess.require(tripId) } ?: run {
        Text(
            "Falta el dato del viaje.",
            color = ParcelNavy,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        return
    }
    // rememberParcelManifest gives null until the manifest is ready; until then the screen shows a
    // loading line and returns, so nothing below runs without a manifest.
    val view = rememberParcelManifest(tripId, parcels, takings, pieces, passengers)
        ?: return Text(
            "Cargando los bultos…",
            color = ParcelNavy,
            fontSize = 16.sp,
        )
    // The bulk delivery button is enabled only while this kill-switch check returns true.
    val kill = com.belrator.app.ui.rememberKillSwitchAllows("dcb")
    val manifest = view.manifest
    val soft = Rutacash.colors.inkSoft
    // These flags use remember, not rememberSaveable, so an open form or dialog is closed if the
    // activity is recreated. returnedTo holds the id of the parcel whose return dialog is open,
    // and null means no dialog.
    var showLoad by remember { mutableStateOf(false) }
    var showMissing by remember { mutableStateOf(false) }
    var returnedTo by remember { mutableStateOf<String?>(null) }
    val haptic = LocalHapticFeedback.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = manifest.header.title,
            color = ParcelNavy,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        ClearCard {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Only exactly one piece uses the singular: 1 gives "1 bulto", while 0 and 3 give
                // "0 bultos" and "3 bultos".
                Text(
                    text = "${manifest.pieces.size} " + if (manifest.pieces.size == 1) "bulto" else "bultos",
                    color = ParcelNavy,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "${manifest.boarded} ya subidos · ${manifest.pending} por entregar",
                    color = soft,
                    fontSize = 12.sp,
                )
                // One summary line per entry in money.totals; an empty list adds no lines.
                manifest.money.totals.forEach { total ->
                    Text(
                        text = ParcelMoney.summary(total),
                        color = ParcelNavy,
                        fontSize = 13.sp,
                    )
                }
                // Reads the stored parcels straight from the store each time this card composes,
                // apart from the manifest. A failed load counts as empty and hides the closing
                // line. Example: 4 parcels with 1 RETURNED are passed as total 4 and returned 1.
                val processed = runCatching { parcels.load(id) }.getOrDefault(emptyList())
                if (processed.isNotEmpty()) {
                    Text(
                        text = CabinClosing.parcelsLine(
                            total = processed.size,
                            returned = processed.count { it.status == ParcelStatus.RETURNED },
                        ),
                        color = soft,
                        fontSize = 12.sp,
                    )
                }
            }
        }

        // The same button opens and closes the form.
        PrimaryActionButton(
            text = "Cobrar un bulto nuevo",
            onClick = { showLoad = !showLoad },
        )

        AnimatedVisibility(visible = showLoad) {
            ParcelFormWithPassengers(
                onboardPassengers = manifest.onboardPassengers,
                attachments = attachments,
                onCancel = { showLoad = false },
                onConfirm = { form ->
                    runCatching {
                        // The form closes and the payment haptic plays only when the save
                        // succeeds; a thrown error leaves the form open with all its entries.
                        ParcelLoadingService(parcels).load(tripId = id, form = form)
                    }.onSuccess {
                        showLoad = false
                        haptic.paymentConfirmed()
                    }
                },
            )
        }

        // Sections appear in the manifest's order, and each title carries its row count.
        manifest.sections.forEach { section ->
            Text(
                text = section.kind.sectionLabel(section.rows.size),
                color = ParcelNavy,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            section.rows.forEach { row ->
                ParcelRow(row = row) {
                    // A return is not saved here because it needs a reason; storing the row id
                    // opens ParcelReturnDialog below. Every other status is saved at once with a
                    // null reason, and a failed save plays no haptic.
                    if (it == ParcelStatus.RETURNED) {
                        returnedTo = row.id
                    } else {
                        runCatching { parcels.setStatus(tripId, row.id, it, null) }
                            .onSuccess { haptic.confirm() }
                    }
                }
            }
        }

        // Shown while the manifest is incomplete or has pending pieces. The first matching branch
        // picks the label: any piece on the unresolved-cashbox or return path wins over
        // open-cashbox pieces. For example, 1 unresolved and 2 open pieces give the return label.
        if (!manifest.isComplete || manifest.pending > 0) {
            PrimaryActionButton(
                text = when {
                    (manifest.byPath(PieceDeliveryPath.CASHBOX_UNRESOLVED)
                        + manifest.byPath(PieceDeliveryPath.RETURN_TO_FRANCHISE)) > 0 ->
                        "Va a quedar aparte: devolver esos bultos — sin cerrar la caja"
                    manifest.byPath(PieceDeliveryPath.CASHBOX_OPEN) > 0 ->
                        "Entregar todo — y guardar lo cobrado en la caja"
                    else -> "Entregar lo que está por entregar"
                },
                onClick = {
                    if (manifest.hasHeldHome > 0) {
                        // When hasHeldHome is above zero, delivery goes through the confirmation
                        // dialog instead of marking everything at once.
                        showMissing = true
                    } else {
                        runCatching { parcels.markEverythingDelivered(tripId) }
                            .onSuccess { haptic.confirm() }
                    }
                },
                enabled = kill,
            )
        }

        // ConflictKeptCard gets the raw tripId, the store and the manifest title.
        ConflictKeptCard(tripId = tripId, parcels = parcels, title = manifest.header.title)
    }

    if (showMissing) {
        // remainder counts pending pieces beyond hasHeldHome. For example, 5 pending and 2 held
        // give 3, while 2 pending and 3 held clamp to 0, which disables the confirm button. That
        // button closes the dialog whether or not markEverythingDelivered succeeds.
        val remainder = (manifest.pending - manifest.hasHeldHome).coerceAtLeast(0)
        AlertDialog(
            onDismissRequest = { showMissing = false },
            title = {
                Text(ParcelMissingOnBoard.title(manifest.pending, manifest.hasHeldHome))
            },
            text = {
                com.belrator.app.layout.PressReadableText(
                    text = ParcelMissingOnBoard.message(manifest.pending, manifest.hasHeldHome),
                    color = ParcelNavy,
                )
            },
            confirmButton = {
                TextButton(
                    enabled = manifest.hasHeldHome > 0 && remainder > 0,
                    onClick = {
                        runCatching { parcels.markEverythingDelivered(tripId) }
                        showMissing = false
                    },
                ) { Text("Entregar el resto") }
            },
            dismissButton = {
                TextButton(onClick = { showMissing = false }) { Text("Volver") }
            },
        )
    }

    // The title is the parcel's label when its id is found among the manifest pieces, otherwise
    // the fallback text. onConfirm returns null for a blank reason or a failed save and Unit after
    // a successful save. Only the success path clears returnedTo and plays the confirm haptic.
    returnedTo?.let { parcelId ->
        ParcelReturnDialog(
            title = manifest.pieces.firstOrNull { it.parcel.id == parcelId }?.let {
                it.parcel.kind.label(it.parcel.description, it.passengerName)
            } ?: "este bulto",
            onDismiss = { returnedTo = null },
            onConfirm = { reason ->
                if (reason.isBlank()) {
                    null
                } else {
                    val saved = runCatching {
                        parcels.setStatus(tripId, parcelId, ParcelStatus.RETURNED, reason)
                    }.isSuccess
                    if (saved) {
                        returnedTo = null
                        haptic.confirm()
                        Unit
                    } else {
                        null
                    }
                }
            },
        )
    }
}

/** Titulo de cada seccion con su cantidad. */
private fun ParcelKind.sectionLabel(count: Int): String = when (this) {
    // Two kinds get fixed titles; every other kind is titled by the delivery path that parcelPath
    // gives for it.
    ParcelKind.RETURN_TO_FRANCHISE ->
        "Bultos que quedaron afuera: volvieron a la base ($count)"
    ParcelKind.CASHBOX_UNRESOLVED ->
        "Cobrados que quedaron afuera: no están en la caja ($count)"
    else -> when (parcelPath(this)) {
        PieceDeliveryPath.MANIFEST_ONLY -> "Ya entregados ($count)"
        PieceDeliveryPath.IN_CABIN -> "En la cabina — para entregar ($count)"
        PieceDeliveryPath.DAMAGED_HELD -> "Con daño — hecho constar antes de llevárselo ($count)"
        PieceDeliveryPath.CASHBOX_OPEN -> "Para entregar — cobrado, te queda en caja ($count)"
        PieceDeliveryPath.PERSONAL_CARD -> "Cobrados con TU tarjeta — te lo regresa la franquicia ($count)"
        PieceDeliveryPath.FRANCHISE_OWES -> "Lo va a cobrar quien lo entregue — sin caja ($count)"
        PieceDeliveryPath.SENDER_COLLECTS -> "Regresado al cliente — sin caja ($count)"
        // These two paths share a generic title and are listed so the inner when covers every path
        // without an else.
        PieceDeliveryPath.CASHBOX_UNRESOLVED,
        PieceDeliveryPath.RETURN_TO_FRANCHISE,
        -> "No entregado ($count)"
    }
}

/**
 * Draws one piece as a label, a detail line, and action buttons chosen from the piece's delivery
 * path. Buttons only report a status through onStatus and never write to the store themselves.
 */
@Composable
private fun ParcelRow(
    row: com.belrator.app.persistence.TripPieceRow,
    onStatus: (ParcelStatus) -> Unit,
) {
    val colors = Rutacash.colors
    val parcel = row.parcel
    val path = parcelPath(parcel)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.weight(1f)) {
            Text(
                text = parcel.kind.label(parcel.description, row.passengerName),
                color = ParcelNavy,
                fontSize = 14.sp,
                fontWeight = if (path == PieceDeliveryPath.CASHBOX_UNRESOLVED) {
                    FontWeight.SemiBold
                } else {
                    FontWeight.Normal
                },
            )
            // Example: piece 2 of a parcel with quantity 3 reads as the money summary, then "2/3".
            // Up to 40 characters of a non-blank detail follow, then up to 50 characters of the
            // return reason when one is stored.
            Text(
                text = buildString {
                    append(ParcelMoney.summary(parcel))
                    append(" · ")
                    append(row.pieceNumber)
                    append("/")
                    append(parcel.quantity)
                    if (parcel.detail.isNotBlank()) {
                        append(" · ")
                        append(parcel.detail.take(40))
                    }
                    row.returnedReason?.let {
                        append(" · Motivo: ")
                        append(it.take(50))
                    }
                },
                color = colors.inkSoft,
                fontSize = 12.sp,
            )
        }
        // Only pieces in the cabin or on the damaged-held path offer the on-board and moved
        // actions.
        if (path == PieceDeliveryPath.IN_CABIN || path == PieceDeliveryPath.DAMAGED_HELD) {
            TextButton(onClick = { onStatus(ParcelStatus.ON_BOARD) }) {
                Text("Fui a", color = ParcelPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            TextButton(onClick = { onStatus(ParcelStatus.MOVED) }) {
                Text("Lo moví", color = ParcelPrimary, fontSize = 12.sp)
            }
        }
        // Every path except manifest-only offers the return action, which the screen turns into
        // the reason dialog.
        if (path != PieceDeliveryPath.MANIFEST_ONLY) {
            TextButton(onClick = { onStatus(ParcelStatus.RETURNED) }) {
                Text(
                    "Lo devolví",
                    color = ParcelOrange,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

internal data class LocationChoice(val location: ParcelLocation, val autoChecked: Boolean)

internal data class OwnerChoice(val name: String, val autoChecked: Boolean)

/**
 * Joins the non-blank given names and last name with one space, and falls back to entry.name when
 * both are blank. Example: given names "Ana" with a blank last name give "Ana".
 */
private fun passengerFullName(entry: TripRosterEntry): String =
    listOf(entry.givenNames, entry.lastName)
        .filter { it.isNotBlank() }
        .joinToString(" ")
        .ifBlank { entry.name }

private fun matchingPassengers(
    passengers: List<TripRosterEntry>,
    query: String,
): List<TripRosterEntry> {
    // A blank or whitespace-only query returns no matches rather than the whole roster.
    val clean = query.trim()
    if (clean.isBlank()) return emptyList()
    return passengers
        .filter { passenger ->
            val full = passengerFullName(passenger)
            // Names match case-insensitively anywhere in the full name, and seats match as text,
            // so query "1" matches seats 1, 10 and 21. At most six matches are kept, in roster
            // order.
            full.contains(clean, ignoreCase = true) ||
                passenger.seatKey.seatNumber.toString().contains(clean)
        }
        .take(6)
}

@Composable
private fun ParcelFormWithPassengers(
    onboardPassengers: List<TripRosterEntry>,
    attachments: AttachmentStore?,
    onCancel: () -> Unit,
    onConfirm: (ParcelForm) -> Unit,
) {
    // Passes every argument through unchanged; the preview calls ParcelFormContent directly.
    ParcelFormContent(
        onboardPassengers = onboardPassengers,
        attachments = attachments,
        onCancel = onCancel,
        onConfirm = onConfirm,
    )
}

/**
 * Holds all form state and shows the total live. On save it checks the entries and builds one
 * ParcelForm for onConfirm. Its only own writes go to the attachment store, for the receipt.
 */
@Composable
private fun ParcelFormContent(
    onboardPassengers: List<TripRosterEntry>,
    attachments: AttachmentStore?,
    onCancel: () -> Unit,
    onConfirm: (ParcelForm) -> Unit,
) {
    // The receipt counts as optional when the composition local says so or when there is no
    // attachment store, because without one the picker is never shown.
    val receiptOptional = localReceiptOptional.current || attachments == null
    val colors = Rutacash.colors
    // Equipaje o encomienda.
    var kindName by rememberSaveable { mutableStateOf(ParcelKind.ENCOMIENDA.name) }
    var description by rememberSaveable { mutableStateOf("") }
    var passengerName by rememberSaveable { mutableStateOf("") }
    // Que lleva la encomienda.
    var contents by rememberSaveable { mutableStateOf("") }
    var passengerNote by rememberSaveable { mutableStateOf("") } // de que asiento es
    // Quantity starts at 1, and the buttons below keep it within 1 to 999.
    var quantity by rememberSaveable { mutableStateOf(1) }
    var pricingName by rememberSaveable { mutableStateOf(ParcelPricing.PER_PARCEL.name) }
    var amount by rememberSaveable { mutableStateOf("") }
    var paymentName by rememberSaveable { mutableStateOf(ParcelPayment.NOW.name) }
    var partialAmount by rememberSaveable { mutableStateOf("") }
    var passengerSearch by rememberSaveable { mutableStateOf("") }
    var methodName by rememberSaveable { mutableStateOf(PaymentMethod.EFECTIVO.name) }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    var receipt by rememberSaveable { mutableStateOf("") }
    // Kept with plain remember, so it is not restored after recreation; it blocks a second save
    // while onConfirm is running.
    val inFlight = remember { mutableStateOf(false) }
    val kind = runCatching { ParcelKind.valueOf(kindName) }.getOrDefault(ParcelKind.ENCOMIENDA)
    val method = runCatching { PaymentMethod.valueOf(methodName) }.getOrDefault(PaymentMethod.EFECTIVO)
    val pricing = runCatching { ParcelPricing.valueOf(pricingName) }.getOrDefault(ParcelPricing.PER_PARCEL)
    val payment = runCatching { ParcelPayment.valueOf(paymentName) }.getOrDefault(ParcelPayment.NOW)
    // An empty or unparseable price counts as 0, so the total and the checks below treat it as no
    // price.
    val amountValue = PassengerAmountParser.parse(amount) ?: 0L
    // ParcelFormRules.total is called again on every recomposition, so the Total card follows each
    // change of quantity, pricing mode or price.
    val total = ParcelFormRules.total(quantity, pricing, amountValue)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = "Cargar un bulto",
            color = ParcelNavy,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        Text("¿Qué vas a cargar?", color = ParcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Switching kind clears the error but keeps the passenger name, contents, note and
            // search text already entered.
            BigChoiceTile(
                title = "Equipaje de un pasajero",
                selected = kind == ParcelKind.EQUIPAJE,
                onClick = { kindName = ParcelKind.EQUIPAJE.name; error = null },
                modifier = Modifier.weight(1f),
                minHeight = 72,
            )
            BigChoiceTile(
                title = "Encomienda",
                selected = kind == ParcelKind.ENCOMIENDA,
                onClick = { kindName = ParcelKind.ENCOMIENDA.name; error = null },
                modifier = Modifier.weight(1f),
                minHeight = 72,
            )
        }

        // De quien es: se busca en la lista de pasajeros abordados por nombre
        // o por numero de asiento.
        if (kind == ParcelKind.EQUIPAJE) {
            Text("¿De qué pasajero es?", color = ParcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // In the luggage branch only a pick from the list below sets passengerName, and the
            // heading adds the picked seat note.
            if (passengerName.isNotBlank()) {
                Text(
                    text = "Equipaje de $passengerName" + passengerNote.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty(),
                    color = colors.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            OutlinedTextField(
                value = passengerSearch,
                onValueChange = { passengerSearch = it },
                label = { Text("Buscar nombre o asiento") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                singleLine = true,
            )
            // Remembered per roster and query, so filtering runs again only when one of them
            // changes.
            val matches = remember(onboardPassengers, passengerSearch) {
                matchingPassengers(onboardPassengers, passengerSearch)
            }
            if (onboardPassengers.isEmpty()) {
                Text("Todavía no hay pasajeros cargados en este viaje.", color = colors.inkSoft, fontSize = 12.sp)
            } else if (passengerSearch.isNotBlank()) {
                matches.take(6).forEach { match ->
                    val fullName = passengerFullName(match)
                    // Picking a passenger stores the full name and a seat note, which is later
                    // sent as contents. It also copies the name into the search box, so the list
                    // keeps showing that match.
                    OutlinedButton(
                        onClick = {
                            passengerName = fullName
                            passengerNote = "Asiento ${match.seatKey.seatNumber}"
                            passengerSearch = fullName
                            error = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RutacashShapes.button,
                    ) {
                        Text(
                            text = "Asiento ${match.seatKey.seatNumber} · $fullName",
                            fontSize = 13.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
                // Shown only when the query is not blank and no passenger matches.
                if (matches.isEmpty()) {
                    Text("Ningún pasajero coincide.", color = ParcelOrange, fontSize = 12.sp)
                }
            }
        } else {
            // For parcels the recipient name is typed freely, and the contents field is sent
            // instead of a seat note.
            OutlinedTextField(
                value = passengerName,
                onValueChange = { passengerName = it },
                label = { Text("Para quién es") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                singleLine = true,
            )
            OutlinedTextField(
                value = contents,
                onValueChange = {
                    contents = it
                    error = null
                },
                label = { Text("¿Qué es?") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                singleLine = true,
            )
        }
        // The description applies to both kinds and is trimmed on save.
        OutlinedTextField(
            value = description,
            onValueChange = {
                description = it
                error = null
            },
            label = { Text("¿De qué pierna viene?") },
            placeholder = {
                Text("Villavieja-Neiva, para que no la cobres dos veces")
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        )

        Text("¿Cuántos bultos?", color = ParcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decrease stops at 1 and increase stops at 999, so quantity never leaves that range.
            OutlinedButton(
                onClick = { quantity = (quantity - 1).coerceAtLeast(1) },
                shape = RutacashShapes.button,
            ) { Text("-") }
            Text(
                text = "$quantity",
                color = ParcelNavy,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
            OutlinedButton(
                onClick = { quantity = (quantity + 1).coerceAtMost(999) },
                shape = RutacashShapes.button,
            ) { Text("+") }
        }

        Text("¿Cómo se cobra?", color = ParcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            BigChoiceTile(
                title = "Precio por bulto",
                selected = pricing == ParcelPricing.PER_PARCEL,
                onClick = { pricingName = ParcelPricing.PER_PARCEL.name; error = null },
                modifier = Modifier.weight(1f),
            )
            BigChoiceTile(
                title = "Un precio por todo",
                selected = pricing == ParcelPricing.WHOLE,
                onClick = { pricingName = ParcelPricing.WHOLE.name; error = null },
                modifier = Modifier.weight(1f),
            )
        }

        // The field stores what AmountInputFormat.digitsOf returns, and
        // ThousandsVisualTransformation only changes how it is displayed. The label follows the
        // pricing mode, but the same value feeds the total in both modes.
        OutlinedTextField(
            value = amount,
            onValueChange = {
                amount = AmountInputFormat.digitsOf(it)
                error = null
            },
            label = {
                Text(
                    if (pricing == ParcelPricing.PER_PARCEL) "Precio de cada bulto"
                    else "Precio por todos los bultos"
                )
            },
            prefix = { Text("$ ") },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            visualTransformation = ThousandsVisualTransformation(),
            singleLine = true,
        )

        ClearCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Total",
                    modifier = Modifier.weight(1f),
                    color = colors.inkSoft,
                    fontSize = 14.sp,
                )
                // Shows the computed total, which follows the price field and is based on 0 while
                // the price is empty.
                Text(
                    text = PesoAmountFormat.format(total),
                    color = ParcelNavy,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = RutacashFonts.display,
                )
            }
        }

        Text("¿Cuándo paga?", color = ParcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each tile sets the payment mode, and the list order is the order on screen.
            listOf(
                ParcelPayment.NOW to "Todo ahora",
                ParcelPayment.PART to "Una parte",
                ParcelPayment.ON_DELIVERY to "Al retirar",
            ).forEach { (option, label) ->
                BigChoiceTile(
                    title = label,
                    selected = payment == option,
                    onClick = { paymentName = option.name; error = null },
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // The partial-amount field appears only for a part payment; its text survives mode
        // switches but is sent only for PART.
        if (payment == ParcelPayment.PART) {
            OutlinedTextField(
                value = partialAmount,
                onValueChange = { partialAmount = AmountInputFormat.digitsOf(it); error = null },
                label = {
                    Text("¿Cuánto pagaron ahora?")
                },
                prefix = { Text("$ ") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                visualTransformation = ThousandsVisualTransformation(),
                singleLine = true,
            )
        }

        // Al retirar: no hay recibo ni medio de pago que pedir.
        if (payment == ParcelPayment.ON_DELIVERY) {
            // On-delivery payment hides the method and receipt choices, and save sends a null
            // method for it.
            Text(
                text = "Lo cobra quien lo entregue. Queda en rojo hasta que se cobre.",
                color = colors.owes,
                fontSize = 13.sp,
            )
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                BigChoiceTile(
                    title = "Efectivo",
                    selected = method == PaymentMethod.EFECTIVO,
                    onClick = { methodName = PaymentMethod.EFECTIVO.name },
                    modifier = Modifier.weight(1f),
                )
                BigChoiceTile(
                    title = "Transferencia",
                    selected = method == PaymentMethod.TRANSFERENCIA,
                    onClick = { methodName = PaymentMethod.TRANSFERENCIA.name },
                    modifier = Modifier.weight(1f),
                )
            }

            // El recibo se pide solo si es transferencia.
            if (method == PaymentMethod.TRANSFERENCIA && attachments != null) {
                // The receipt section appears only for a transfer when an attachment store exists.
                Text(
                    text = ReceiptRequirement.label(receiptOptional),
                    color = ParcelNavy,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // A picked receipt is packed by the attachment store, and the returned key is kept
                // in receipt. A failed pack leaves the previous receipt and error unchanged.
                // Clearing deletes that key from the store and empties the field.
                ReceiptPicker(
                    hasReceipt = receipt.isNotBlank(),
                    onReceiptPicked = { bytes ->
                        attachments.pack(bytes).onSuccess { receipt = it; error = null }
                    },
                    onReceiptCleared = {
                        attachments.delete(receipt)
                        receipt = ""
                    },
                )
            }
        }
        // Validation errors show here, and most field edits clear them.
        error?.let {
            Text(
                text = it,
                color = ParcelOrange,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                shape = RoundedCornerShape(10.dp),
            ) { Text("Cancelar") }
            // Checks run in order, and the first failure sets the error: a per-piece price of 0 or
            // less, then a total of 0 or less, then a missing receipt. With whole pricing the
            // first check is skipped, so an empty price is caught only by the total check.
            PrimaryActionButton(
                text = "Guardar bulto",
                onClick = {
                    if (pricing == ParcelPricing.PER_PARCEL && amountValue <= 0L) {
                        error = "Ponle precio a cada bulto."
                    } else if (total <= 0L) {
                        error = "El bulto tiene que costar."
                    } else if (
                        ReceiptRequirement.missingParcelPickupReceipt(
                            receiptOptional = receiptOptional,
                            pickupMethod = if (payment == ParcelPayment.ON_DELIVERY) null else method,
                            hasReceipt = receipt.isNotBlank(),
                        )
                    ) {
                        error = parcelPickupReceiptRequiredError
                    } else if (!inFlight.value) {
                        inFlight.value = true
                        error = null
                        // onConfirm runs synchronously, and inFlight is reset as soon as it
                        // returns.
                        onConfirm(
                            ParcelForm(
                                kind = kind,
                                description = description.trim(),
                                passengerName = passengerName.trim(),
                                contents = when (kind) {
                                    // For luggage the seat note is sent as contents; every other
                                    // kind sends the typed contents field.
                                    ParcelKind.EQUIPAJE -> passengerNote.trim()
                                    ParcelKind.ENCOMIENDA -> contents.trim()
                                    else -> contents.trim()
                                },
                                quantity = quantity,
                                totalAmount = total,
                                pricing = pricing,
                                payment = payment,
                                partialAmount = if (payment == ParcelPayment.PART) {
                                    // The partial amount is parsed only for PART, and every other
                                    // mode sends null.
                                    PassengerAmountParser.parse(partialAmount)
                                } else {
                                    null
                                },
                                method = if (payment == ParcelPayment.ON_DELIVERY) null else method,
                                hasReceipt = receipt.isNotBlank(),
                                receipt = receipt.takeIf { it.isNotBlank() },
                            )
                        )
                        inFlight.value = false
                    }
                },
                modifier = Modifier.weight(1.5f),
                enabled = !inFlight.value,
            )
        }
    }
}

/** Marca en el pasajero que dejo un bulto encargado. */
@Composable
internal fun TripParcelFlagRow(
    count: Int,
    modifier: Modifier = Modifier,
) {
    // A count of zero or less draws nothing. A count of 1 reads as one "bulto", and larger counts
    // use the plural.
    if (count <= 0) return
    Text(
        text = "Deja $count ${if (count == 1) "bulto" else "bultos"}",
        modifier = modifier,
        color = ParcelPrimary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = RutacashFonts.body,
    )
}
