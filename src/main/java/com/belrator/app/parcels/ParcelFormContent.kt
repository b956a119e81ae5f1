/*
 * Collects the details of a new parcel, checks them when the user saves, and hands a ParcelForm to
 * the caller; a dialog also asks for a reason before a parcel is voided. ParcelFormContent owns
 * every field as Compose MutableState and passes those state objects to pickPassenger,
 * onReceiptPicked, onReceiptCleared and submitParcelForm, which write them directly so the next
 * recomposition shows the change. Enum choices are kept as their names in saveable strings and
 * parsed back on each composition. A picked receipt is written to the AttachmentStore at once, and
 * the form keeps only the returned path until save.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptPicker
import com.belrator.app.layout.BigChoiceTile
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.payments.LocalReceiptOptional
import com.belrator.app.payments.ReceiptRequirement
import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.seatmap.AmountInputFormat
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.ThousandsVisualTransformation
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

// This file holds the parcel form of the trip parcels screen: its submit and receipt handling,
// the form itself, and the void-parcel dialog.

private val voidParcelButtonContent = ComposableSingletonsTripParcelsScreenKt.lambdaNeg1759298137
/**
 * Composable content for VoidParcelDialog: the confirm button's content here, then the dialog
 * title, then the label of the reason field.
 */
private val voidParcelDialogTitle = ComposableSingletonsTripParcelsScreenKt.lambdaNeg339772229
private val voidParcelLabel = ComposableSingletonsTripParcelsScreenKt.lambdaNeg398134516

/**
 * Dismiss button of VoidParcelDialog; it only calls onDismiss and uses the same button shape as
 * the confirm button.
 */
@Composable
private fun voidParcelDialogDismiss(onDismiss: () -> Unit) {
    OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button, content = ComposableSingletonsTripParcelsScreenKt.lambda139957163)
}

// Selecting a passenger fills in the ticket and document and clears the related field and error.
private fun pickPassenger(
    ticket: String,
    entry: TripRosterEntry,
    passengerTicket: MutableState<String>,
    document: MutableState<String>,
    pendingText: MutableState<String>,
    error: MutableState<String?>,
) {
    // At its only call site, ticket is the passenger's full name, so the full name is what later
    // reaches ParcelForm as passengerTicket.
    passengerTicket.value = ticket
    document.value = entry.passenger.documentNumber
    // The caller passes the search field's state here, so emptying it hides the match list, which
    // is shown only while the search text is not blank.
    pendingText.value = ""
    // Clears the "pick a passenger" message that submitParcelForm may have shown for luggage.
    error.value = null
}
/**
 * Runs from ReceiptPicker's callback with the bytes of the picked image; a failed save sets an
 * error, but a successful save does not clear an earlier one.
 */
internal fun onReceiptPicked(
    attachments: AttachmentStore,
    receiptPath: MutableState<String>,
    error: MutableState<String?>,
    bytes: ByteArray,
) {
    // An earlier receipt is deleted once the new one is saved, so the form holds at most one
    // stored file. If the save fails, the earlier receipt stays.
    val saved = attachments.save(bytes).orEmpty()
    // orEmpty turns a null result from save into an empty string, so both null and blank count as
    // a failed save.
    if (saved.isBlank()) {
        error.value = "No se pudo guardar el comprobante."
    } else {
        // The delete must run before the assignment below, because it reads the old path that the
        // assignment replaces.
        if (receiptPath.value.isNotBlank()) attachments.delete(receiptPath.value)
        receiptPath.value = saved
    }
}
/**
 * Deletes the stored file only when a path is set, so calling this with no receipt just leaves the
 * path empty; a required transfer receipt then fails the save check until a new one is picked.
 */
internal fun onReceiptCleared(attachments: AttachmentStore, receiptPath: MutableState<String>) {
    if (receiptPath.value.isNotBlank()) attachments.delete(receiptPath.value)
    receiptPath.value = ""
}
/**
 * Validates the form when save is tapped and either writes one error message or submits. Only the
 * first failing check is reported. On success, submitting is set to true, which disables the save
 * button so a second tap cannot send the form again.
 */
private fun submitParcelForm(
    pricing: ParcelPricing,
    enteredAmount: Long,
    payment: ParcelPayment,
    method: PaymentMethod,
    kind: ParcelKind,
    receiptRequired: Boolean,
    onSubmit: (ParcelForm) -> Unit,
    count: MutableState<Int>,
    paidText: MutableState<String>,
    error: MutableState<String?>,
    recipientName: MutableState<String>,
    passengerTicket: MutableState<String>,
    receiptPath: MutableState<String>,
    submitting: MutableState<Boolean>,
    description: MutableState<String>,
    document: MutableState<String>,
) {
    // amounts returns a Result; the paid text is parsed here from its digits, and a null parse is
    // passed on as it is, whatever payment option is selected.
    val resolved = ParcelFormRules.amounts(
        count.value,
        pricing,
        enteredAmount,
        payment,
        PassengerAmountParser.parse(paidText.value),
        method,
    )
    // Null exactly when the rules failed; in that case the failure's message becomes the error
    // text.
    val amounts = resolved.getOrNull()
    when {
        // The when checks run in order, so an amount problem is reported before a missing
        // recipient or passenger. Since this branch takes the null case, amounts is smart-cast to
        // non-null in the branches below.
        amounts == null ->
            error.value = resolved.exceptionOrNull()?.message
        // Only an encomienda needs a recipient; luggage skips this check.
        kind == ParcelKind.ENCOMIENDA && recipientName.value.isBlank() ->
            error.value = "Una encomienda necesita a nombre de quién va."
        // Luggage needs a non-blank passengerTicket, which in luggage mode is filled by picking a
        // passenger from the search results.
        kind == ParcelKind.EQUIPAJE && passengerTicket.value.isBlank() ->
            error.value = "Elegí de qué pasajero es el equipaje."
        // optional is true whenever the caller reports the receipt as optional or there is no
        // attachment store, because receiptRequired is computed from both.
        ReceiptRequirement.missing(
            amounts.method, amounts.paid, receiptPath.value, optional = !receiptRequired
        ) ->
            error.value = "Falta el comprobante de la transferencia."
        else -> {
            // Set before onSubmit so the save button is already disabled while the caller handles
            // the form.
            submitting.value = true
            // The receipt path goes into the form only for a transfer; a path left over after
            // switching to cash is sent as an empty string.
            onSubmit(
                ParcelForm(
                    kind,
                    ParcelFormRules.description(kind, description.value),
                    passengerTicket.value,
                    document.value,
                    recipientName.value,
                    amounts.amount,
                    amounts.paid,
                    amounts.method,
                    if (amounts.method == PaymentMethod.TRANSFERENCIA)
                        receiptPath.value else "",
                    count.value,
                    amounts.unitPrice,
                ),
            )
        }
    }
}
/**
 * Form of a new parcel: luggage of an onboard passenger or a parcel from a sender to a receiver,
 * the number of pieces, the price per piece or for all, when it is paid and how, and the receipt
 * of a transfer. It hands a [ParcelForm] to [onConfirm] once [submitParcelForm] accepts it.
 */
@Composable
internal fun ParcelFormContent(
    onboardPassengers: List<TripRosterEntry>,
    attachments: AttachmentStore?,
    onCancel: () -> Unit,
    onConfirm: (ParcelForm) -> Unit,
) {
    // Read on every composition; it sets both the receipt label text and whether submitParcelForm
    // requires a receipt.
    val receiptOptional = LocalReceiptOptional.current
    val colors = Rutacash.colors
    // rememberSaveable keeps these values across configuration changes and state restoration; enum
    // choices are stored by name.
    val kindName = rememberSaveable { mutableStateOf(ParcelKind.ENCOMIENDA.name) }
    val description = rememberSaveable { mutableStateOf("") }
    val passengerTicket = rememberSaveable { mutableStateOf("") }
    val recipientName = rememberSaveable { mutableStateOf("") }
    val document = rememberSaveable { mutableStateOf("") }
    val count = rememberSaveable { mutableStateOf(1) }
    val pricingName = rememberSaveable { mutableStateOf(ParcelPricing.PER_PARCEL.name) }
    val amount = rememberSaveable { mutableStateOf("") }
    val paymentName = rememberSaveable { mutableStateOf(ParcelPayment.NOW.name) }
    val paidText = rememberSaveable { mutableStateOf("") }
    val search = rememberSaveable { mutableStateOf("") }
    val methodName = rememberSaveable { mutableStateOf(PaymentMethod.EFECTIVO.name) }
    val error = rememberSaveable { mutableStateOf<String?>(null) }
    val receiptPath = rememberSaveable { mutableStateOf("") }
    // Plain remember, so after the form's state is restored the flag starts false again and save
    // is enabled.
    val submitting = remember { mutableStateOf(false) }
    // valueOf throws for an unknown name, so runCatching with a default keeps a bad saved string
    // from crashing the form.
    val kind = runCatching { ParcelKind.valueOf(kindName.value) }.getOrDefault(ParcelKind.ENCOMIENDA)
    val pricing = runCatching { ParcelPricing.valueOf(pricingName.value) }.getOrDefault(ParcelPricing.PER_PARCEL)
    val payment = runCatching { ParcelPayment.valueOf(paymentName.value) }.getOrDefault(ParcelPayment.NOW)
    val method = runCatching { PaymentMethod.valueOf(methodName.value) }.getOrDefault(PaymentMethod.EFECTIVO)
    // An empty or unparseable price counts as 0, which the amount rules reject on save.
    val amountValue = PassengerAmountParser.parse(amount.value) ?: 0L
    // Recomputed on every composition from the current count, pricing and price, and shown in the
    // Total card below.
    val total = ParcelFormRules.total(count.value, pricing, amountValue)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Cargar un bulto", color = parcelNavy, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
        Text("¿Qué vas a cargar?", color = parcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Changing the kind clears the error but keeps every other field, including
        // passengerTicket.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            BigChoiceTile(
                text = "Equipaje de un pasajero",
                selected = kind == ParcelKind.EQUIPAJE,
                onClick = { kindName.value = ParcelKind.EQUIPAJE.name; error.value = null },
                modifier = Modifier.weight(1f),
                minHeight = 72,
            )
            BigChoiceTile(
                text = "Encomienda",
                selected = kind == ParcelKind.ENCOMIENDA,
                onClick = { kindName.value = ParcelKind.ENCOMIENDA.name; error.value = null },
                modifier = Modifier.weight(1f),
                minHeight = 72,
            )
        }
        if (kind == ParcelKind.EQUIPAJE) {
            // The luggage belongs to an onboard passenger, found by surname, document or seat.
            Text("¿De qué pasajero es?", color = parcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Shows the picked passenger's name, which pickPassenger stored in passengerTicket.
            if (passengerTicket.value.isNotBlank()) {
                Text("Equipaje de ${passengerTicket.value}", color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                label = ComposableSingletonsTripParcelsScreenKt.lambda779529187,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            // Keyed on both the roster and the search text, so the match list is recomputed only
            // when either one changes.
            val matches = remember(onboardPassengers, search.value) { matchingPassengers(onboardPassengers, search.value) }
            if (onboardPassengers.isEmpty()) {
                Text("Todavía no hay pasajeros cargados en este viaje.", color = colors.inkSoft, fontSize = 12.sp)
            } else if (search.value.isNotBlank()) {
                // At most six matches are shown, and only while something is typed in the search
                // field.
                matches.take(6).forEach { match ->
                    val fullName = passengerFullName(match)
                    // Passes the search state as pickPassenger's pendingText, so picking a
                    // passenger also empties the search and closes the list.
                    OutlinedButton(
                        onClick = { pickPassenger(fullName, match, passengerTicket, document, search, error) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RutacashShapes.button,
                    ) {
                        Text("Asiento ${match.seatKey.seatNumber} · $fullName", fontSize = 13.sp, maxLines = 1)
                    }
                }
                // Shown only when the typed search matched no onboard passenger.
                if (matches.isEmpty()) Text("Ningún pasajero coincide.", color = parcelOrange, fontSize = 12.sp)
            }
        } else {
            // In the encomienda branch this field edits the same passengerTicket state that a
            // luggage pick writes, so its text carries over when the kind changes.
            OutlinedTextField(
                value = passengerTicket.value,
                onValueChange = { passengerTicket.value = it },
                label = ComposableSingletonsTripParcelsScreenKt.lambdaNeg1653989012,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            // Editing the recipient clears the error, because the missing-recipient message may be
            // the one on screen.
            OutlinedTextField(
                value = recipientName.value,
                onValueChange = { recipientName.value = it; error.value = null },
                label = ComposableSingletonsTripParcelsScreenKt.lambdaNeg58924701,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
        }
        // Free text; on save it passes through ParcelFormRules.description together with the kind.
        OutlinedTextField(
            value = description.value,
            onValueChange = { description.value = it },
            label = ComposableSingletonsTripParcelsScreenKt.lambdaNeg1373684792,
            placeholder = ComposableSingletonsTripParcelsScreenKt.lambda880607399,
            modifier = Modifier.fillMaxWidth(),
        )
        Text("¿Cuántos bultos?", color = parcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Quantity stays within 1..999.
            OutlinedButton(
                onClick = { count.value = (count.value - 1).coerceAtLeast(1) },
                shape = RutacashShapes.button,
                content = ComposableSingletonsTripParcelsScreenKt.lambdaNeg1986839301,
            )
            // Starts at 1 and is changed only by the two buttons around it.
            Text("${count.value}", color = parcelNavy, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
            OutlinedButton(
                onClick = { count.value = (count.value + 1).coerceAtMost(999) },
                shape = RutacashShapes.button,
                content = ComposableSingletonsTripParcelsScreenKt.lambdaNeg1592589326,
            )
        }
        Text("¿Cómo se cobra?", color = parcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            BigChoiceTile(
                text = "Precio por bulto",
                selected = pricing == ParcelPricing.PER_PARCEL,
                onClick = { pricingName.value = ParcelPricing.PER_PARCEL.name; error.value = null },
                modifier = Modifier.weight(1f),
            )
            BigChoiceTile(
                text = "Un precio por todo",
                selected = pricing == ParcelPricing.WHOLE,
                onClick = { pricingName.value = ParcelPricing.WHOLE.name; error.value = null },
                modifier = Modifier.weight(1f),
            )
        }
        // The stored text is whatever digitsOf returns, and PassengerAmountParser reads it into
        // amountValue; the visual transformation changes only how the text is displayed, not the
        // stored value.
        OutlinedTextField(
            value = amount.value,
            onValueChange = { amount.value = AmountInputFormat.digitsOf(it); error.value = null },
            label = { Text(if (pricing == ParcelPricing.PER_PARCEL) "Precio de cada bulto" else "Precio por todos los bultos") },
            prefix = ComposableSingletonsTripParcelsScreenKt.lambdaNeg1037384306,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            visualTransformation = ThousandsVisualTransformation(),
            singleLine = true,
        )
        // Shows the total computed above, formatted by PesoAmountFormat; it updates as the count,
        // pricing or price changes.
        ClearCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Total", modifier = Modifier.weight(1f), color = colors.inkSoft, fontSize = 14.sp)
                Text(PesoAmountFormat.format(total), color = parcelNavy, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = RutacashFonts.display)
            }
        }
        Text("¿Cuándo paga?", color = parcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each option stores its enum name and clears the error, like the other choice tiles.
            listOf(
                ParcelPayment.NOW to "Todo ahora",
                ParcelPayment.PART to "Una parte",
                ParcelPayment.ON_DELIVERY to "Al retirar",
            ).forEach { (option, label) ->
                BigChoiceTile(
                    text = label,
                    selected = payment == option,
                    onClick = { paymentName.value = option.name; error.value = null },
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // The paid field appears only for a partial payment, but its text stays in state when
        // hidden and is still passed to the amount rules.
        if (payment == ParcelPayment.PART) {
            OutlinedTextField(
                value = paidText.value,
                onValueChange = { paidText.value = AmountInputFormat.digitsOf(it); error.value = null },
                label = ComposableSingletonsTripParcelsScreenKt.lambda141342746,
                prefix = ComposableSingletonsTripParcelsScreenKt.lambda1910547497,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                visualTransformation = ThousandsVisualTransformation(),
                singleLine = true,
            )
        }
        // Al retirar: no hay recibo ni medio de pago que pedir.
        if (payment == ParcelPayment.ON_DELIVERY) {
            // In this branch the method tiles and the receipt picker are not shown, so the stored
            // method and receipt path are left unchanged and only the amount rules see them.
            Text("Lo cobra quien lo entregue. Queda en rojo hasta que se cobre.", color = colors.owes, fontSize = 13.sp)
        } else {
            // Unlike the other choice tiles, the method tiles do not clear the error message.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BigChoiceTile(
                    text = "Efectivo",
                    selected = method == PaymentMethod.EFECTIVO,
                    onClick = { methodName.value = PaymentMethod.EFECTIVO.name },
                    modifier = Modifier.weight(1f),
                )
                BigChoiceTile(
                    text = "Transferencia",
                    selected = method == PaymentMethod.TRANSFERENCIA,
                    onClick = { methodName.value = PaymentMethod.TRANSFERENCIA.name },
                    modifier = Modifier.weight(1f),
                )
            }
            // El recibo se pide solo si es transferencia y hay dónde guardarlo.
            if (method == PaymentMethod.TRANSFERENCIA && attachments != null) {
                // The label text depends on whether the receipt is optional.
                Text(ReceiptRequirement.label(receiptOptional), color = parcelNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Both callbacks go to the store helpers above, which keep at most one saved
                // receipt file for this form.
                ReceiptPicker(
                    hasReceipt = receiptPath.value.isNotBlank(),
                    onReceiptPicked = { bytes -> onReceiptPicked(attachments, receiptPath, error, bytes) },
                    onReceiptCleared = { onReceiptCleared(attachments, receiptPath) },
                )
            }
        }
        // Shows whichever message was last written by validation, by a failed receipt save, or by
        // the amount rules.
        error.value?.let { Text(it, color = parcelOrange, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                shape = RutacashShapes.button,
                content = ComposableSingletonsTripParcelsScreenKt.lambda411884286,
            )
            // receiptRequired is true only when the receipt is not optional and a store exists,
            // which matches when the picker can be shown; the button is disabled once submitting
            // is set.
            PrimaryActionButton(
                text = "Guardar bulto",
                onClick = {
                    submitParcelForm(
                        pricing, amountValue, payment, method, kind, !receiptOptional && attachments != null, onConfirm, count, paidText,
                        error, recipientName, passengerTicket, receiptPath, submitting, description, document,
                    )
                },
                modifier = Modifier.weight(1.5f),
                enabled = !submitting.value,
            )
        }
    }
}

/**
 * Asks for a reason before a parcel is voided; confirm is enabled only when the trimmed reason is
 * not blank, but onConfirm receives the reason as typed, untrimmed. A null parcel only drops the
 * parcel line from the text.
 */
@Composable
internal fun VoidParcelDialog(
    parcel: TripParcel?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Saved across configuration changes; the value is not keyed on parcel.
    var reason by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val canConfirm = reason.trim().isNotBlank()
            Button(
                onClick = { onConfirm(reason) },
                enabled = canConfirm,
                shape = RutacashShapes.button,
                content = voidParcelButtonContent,
            )
        },
        dismissButton = { voidParcelDialogDismiss(onDismiss) },
        title = voidParcelDialogTitle,
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Two newlines followed by the parcel's kind and description, appended to the
                // explanation; when parcel is null, orEmpty makes it an empty string.
                val label = parcel?.let { "\n\n${it.kind.displayName}: ${it.description}" }.orEmpty()
                Text(
                    text = "El bulto no se borra: queda con un contrasiento que lo neutraliza, " +
                        "con este motivo y tu cuenta.$label",
                    color = parcelNavy.copy(alpha = 0.78f),
                    fontSize = 13.sp,
                )
                // Every edit updates reason, which decides on the next recomposition whether the
                // confirm button is enabled.
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = voidParcelLabel,
                )
            }
        },
    )
}
