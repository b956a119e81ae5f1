package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.payments.ReceiptRequirement
import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.ui.theme.RutacashShapes

// This file shows one part of the TripParcelsScreen.kt top-level functions: the parcel form's
// state helpers, its submit and receipt handling, and the void-parcel dialog. The members below
// are used here but declared in other parts:
//   @Composable fun getParcelNavy(): Color
//   @Composable fun voidParcelDialogDismiss(onDismiss: () -> Unit)
//   val voidParcelDialogTitle: @Composable () -> Unit
//   val voidParcelButtonContent: @Composable RowScope.() -> Unit
//   val voidParcelLabel: @Composable () -> Unit
//   private fun setFormText8(state: MutableState<String>, s: String)
//   private fun setFormText14(state: MutableState<String>, s: String)
//   private fun setFormText32(state: MutableState<String>, s: String)
//   private fun setFormText38(state: MutableState<String?>, s: String?)
//   private fun setFormText41(state: MutableState<String>, s: String)

// State accessors used by the parcel form.
private fun MutableState<String>.formText1(): String = value
private fun MutableState<String>.formText4(): String = value
private fun MutableState<String>.formText7(): String = value
private fun MutableState<String>.formText10(): String = value
private fun MutableState<String>.formText13(): String = value
private fun MutableState<Int>.formCount16(): Int = value
private fun MutableState<Int>.setFormCount17(v: Int) {
    value = v
}
private fun MutableState<String>.formText19(): String = value
private fun MutableState<String>.formText22(): String = value
private fun MutableState<String>.formText25(): String = value
private fun MutableState<String>.formText28(): String = value
private fun MutableState<String>.formText31(): String = value
private fun MutableState<String>.formText34(): String = value
private fun MutableState<String>.formText37(): String = value
private fun MutableState<String>.formText40(): String = value
private fun MutableState<Boolean>.formFlag43(): Boolean = value
private fun MutableState<Boolean>.setFormFlag44(v: Boolean) {
    value = v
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
    // Picking a passenger overwrites the ticket and document. It also clears the pending text and
    // any shown error, so a stale validation message does not remain.
    setFormText8(passengerTicket, ticket)
    setFormText14(document, entry.passenger.documentNumber)
    setFormText32(pendingText, "")
    setFormText38(error, null)
}
private fun onReceiptPicked(
    attachments: AttachmentStore,
    receiptPath: MutableState<String>,
    error: MutableState<String?>,
    bytes: ByteArray,
) {
    // Any earlier receipt is deleted before the new one is saved, so the form holds at most one
    // stored file. If the save then fails, the field is left with no receipt at all.
    if (receiptPath.formText40().isNotBlank()) attachments.delete(receiptPath.formText40())
    val saved = attachments.save(bytes)
    setFormText41(receiptPath, saved.orEmpty())
    // A blank path after saving means the store returned null or nothing usable, so the user sees
    // an error instead of a silently missing receipt.
    if (receiptPath.formText40().isBlank()) {
        setFormText38(error, "No se pudo guardar el comprobante.")
    }
}
private fun onReceiptCleared(attachments: AttachmentStore, receiptPath: MutableState<String>) {
    // The stored file is deleted before the path is cleared, so no receipt is left behind once the
    // field is empty.
    if (receiptPath.formText40().isNotBlank()) attachments.delete(receiptPath.formText40())
    setFormText41(receiptPath, "")
}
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
    val resolved = ParcelFormRules.amounts(
        count.formCount16(),
        pricing,
        enteredAmount,
        payment,
        PassengerAmountParser.parse(paidText.formText28()),
        method,
    )
    val amounts = resolved.getOrNull()
    // The amount check must come first. Every later branch reads the resolved amounts, which are
    // only known to be non-null once this case is passed.
    when {
        amounts == null ->
            setFormText38(error, resolved.exceptionOrNull()?.message)
        kind == ParcelKind.ENCOMIENDA && recipientName.formText10().isBlank() ->
            setFormText38(error, "Una encomienda necesita a nombre de quién va.")
        kind == ParcelKind.EQUIPAJE && passengerTicket.formText7().isBlank() ->
            setFormText38(error, "Elegí de qué pasajero es el equipaje.")
        // The receipt rule uses the resolved method and paid amount, not the raw method argument.
        ReceiptRequirement.missing(
            amounts.method, amounts.paid, receiptPath.formText40(), receiptRequired
        ) ->
            setFormText38(error, "Falta el comprobante de la transferencia.")
        else -> {
            // The submitting flag is raised before the form is handed over. Nothing in this
            // function lowers it again.
            submitting.setFormFlag44(true)
            // A receipt path is sent only for TRANSFERENCIA. Every other method sends an empty
            // string, even if a file was attached earlier.
            onSubmit(
                ParcelForm(
                    kind,
                    ParcelFormRules.description(kind, description.formText4()),
                    passengerTicket.formText7(),
                    document.formText13(),
                    recipientName.formText10(),
                    amounts.amount,
                    amounts.paid,
                    amounts.method,
                    if (amounts.method == PaymentMethod.TRANSFERENCIA)
                        receiptPath.formText40() else "",
                    count.formCount16(),
                    amounts.unitPrice,
                ),
            )
        }
    }
}
@Composable
private fun VoidParcelDialog(
    parcel: TripParcel?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The reason survives recomposition and saved-state restore, such as rotation, while the
    // dialog stays open.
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
                // With no parcel this label is empty. Otherwise it adds a blank line followed by
                // "kind: description", for example "\n\nEncomienda: caja chica".
                val label = parcel?.let { "\n\n${it.kind.displayName}: ${it.description}" }.orEmpty()
                Text(
                    text = "El bulto no se borra: queda con un contrasiento que lo neutraliza, " +
                        "con este motivo y tu cuenta.$label",
                    color = getParcelNavy().copy(alpha = 0.78f),
                    fontSize = 13.sp,
                )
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
