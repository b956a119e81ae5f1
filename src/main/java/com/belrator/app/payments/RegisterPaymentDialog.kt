/*
 * Collects one payment for a seat, either inside an AlertDialog or as an inline form, and both
 * share the same PaymentDraft state and the same PaymentFields body. rememberPaymentDraft keeps
 * the amount, method, receipt id, error and overpayment flag for each trip and seat, the fields
 * edit that draft, and the confirm button runs submit. submit checks the amount, the receipt and
 * any excess over the creditable balance, then builds a PaymentRequest and asks
 * PaymentLedger.register. Only when that result is not denied does it mark the draft submitted and
 * call onAccepted. Receipts are saved to and deleted from the optional AttachmentStore as the user
 * picks or clears them.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptPicker
import com.belrator.app.layout.BigChoiceTile
import com.belrator.app.layout.ChoiceButton
import com.belrator.app.layout.ChoiceRow
import com.belrator.app.layout.ClearCard
import com.belrator.app.layout.MoneyBar
import com.belrator.app.layout.MoneyBarPart
import com.belrator.app.layout.MoneyTone
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SmallFigure
import com.belrator.app.layout.moneyToneColor
import com.belrator.app.seatmap.AmountInputFormat
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.ThousandsVisualTransformation
import com.belrator.app.time.LocalAppClock
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Read from the theme on every access, so it can only be used inside composable code; it colours
 * headings and the overpayment texts.
 */
internal val PaymentsNavy @Composable get() = Rutacash.colors.ink
/**
 * Theme warning colour, used for the missing-receipt text, the excess warning and submit errors.
 */
private val PaymentsOrange @Composable get() = Rutacash.colors.warning

/**
 * Recuerda un borrador de cobro por viaje y asiento.
 *
 * `receiptOptional` sale de `LocalReceiptOptional`; sin dónde guardar el comprobante, no se pide.
 */
@Composable
private fun rememberPaymentDraft(summary: SeatAccountSummary, initialAmount: Long?, attachments: AttachmentStore?) = PaymentDraft(
    submitted = remember(summary.tripId, summary.seatKey.toString()) { mutableStateOf(false) },
    amount = rememberSaveable(summary.tripId, summary.seatKey.toString()) {
        // Each draft field is keyed by trip id and the seat key's string, so a different seat
        // starts a fresh draft. A non-positive or null initial amount leaves the field empty: 0
        // gives "" and the placeholder, while 1500 gives "1500". submitted uses plain remember, so
        // unlike the saveable fields it returns to false after recreation.
        mutableStateOf(initialAmount?.takeIf { it > 0 }?.toString().orEmpty())
    },
    method = rememberSaveable(summary.tripId, summary.seatKey.toString()) { mutableStateOf("EFECTIVO") },
    error = rememberSaveable(summary.tripId, summary.seatKey.toString()) { mutableStateOf<String?>(null) },
    receiptId = rememberSaveable(summary.tripId, summary.seatKey.toString()) { mutableStateOf("") },
    allowOverpayment = rememberSaveable(summary.tripId, summary.seatKey.toString()) { mutableStateOf(false) },
    receiptOptional = LocalReceiptOptional.current || attachments == null,
)

/** Si falta el comprobante para el importe y el medio de pago elegidos. */
private val PaymentDraft.missingReceipt
    get() = ReceiptRequirement.missing(
        method = selectedMethod,
        amount = PassengerAmountParser.parse(amount.value) ?: 0L,
        receiptId = receiptId.value,
        optional = receiptOptional,
    )

/** Texto del botón de cobro, con el importe si es mayor a cero. */
private fun PaymentDraft.buttonText(): String {
    // An empty or unparseable field counts as 0, so the button then reads just "Cobrar" with no
    // amount.
    val amount = PassengerAmountParser.parse(this.amount.value) ?: 0L
    return if (amount > 0) "Cobrar ${PesoAmountFormat.format(amount)}" else "Cobrar"
}

/** Diálogo para registrar un cobro. El botón repite el monto que se va a registrar. */
@Composable
fun RegisterPaymentDialog(
    summary: SeatAccountSummary,
    allPayments: List<PaymentRecord>,
    registeredByAccountId: String,
    canCollectPayments: Boolean,
    attachments: AttachmentStore? = null,
    initialAmount: Long? = null,
    canAuthorizeOverpayment: Boolean = false,
    onDismiss: () -> Unit,
    onAccepted: (PaymentRequest, Boolean) -> Unit,
) {
    // The clock is only captured here; clock.now() runs inside the submit lambda, so the payment
    // time is the moment of the tap, not of composition.
    val clock = LocalAppClock.current
    // The dialog and the form each keep their own draft, keyed the same way.
    val draft = rememberPaymentDraft(summary, initialAmount, attachments)

    // Validation failures only set draft.error, which PaymentFields shows. On success submitted
    // becomes true, and that disables the button so a second tap cannot register the same payment
    // again.
    val submit = { draft.submit(summary, allPayments, registeredByAccountId, canCollectPayments, canAuthorizeOverpayment, clock.now(), onAccepted) }

    // The confirm button stays disabled while a required receipt is missing or after a successful
    // submit; dismissing only calls onDismiss and leaves the saved draft fields as they are.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = submit,
                shape = RutacashShapes.button,
                enabled = !draft.submitted.value && !draft.missingReceipt,
            ) { Text(draft.buttonText()) }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                shape = RutacashShapes.button,
            ) {
                Text("Cancelar")
            }
        },
        title = {
            Text("Cobrar a ${summary.fullName.ifBlank { "este pasajero" }}")
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                // The fields scroll because the transfer branch adds the receipt picker and notes
                // that can outgrow the dialog height.
                PaymentFields(draft, summary, attachments, canAuthorizeOverpayment)
            }
        },
    )
}

/**
 * El mismo cobro, sin el diálogo: encabezado, campos y botones en una columna.
 */
@Composable
fun RegisterPaymentForm(
    summary: SeatAccountSummary,
    allPayments: List<PaymentRecord>,
    registeredByAccountId: String,
    canCollectPayments: Boolean,
    onDismiss: () -> Unit,
    onAccepted: (PaymentRequest, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    attachments: AttachmentStore? = null,
    initialAmount: Long? = null,
    canAuthorizeOverpayment: Boolean = false,
) {
    // Same clock and draft setup as RegisterPaymentDialog, so both entry points validate and
    // submit identically.
    val clock = LocalAppClock.current
    val draft = rememberPaymentDraft(summary, initialAmount, attachments)

    val submit = { draft.submit(summary, allPayments, registeredByAccountId, canCollectPayments, canAuthorizeOverpayment, clock.now(), onAccepted) }

    // Unlike the dialog, this layout draws its own header and button row and takes the caller's
    // modifier.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = "Cobrar a ${summary.fullName.ifBlank { "este pasajero" }}",
                color = PaymentsNavy,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
            // Second header line with the seat label from SeatLabels.seatWithLeg, which only this
            // form shows.
            Text(
                text = SeatLabels.seatWithLeg(summary.seatKey),
                color = Rutacash.colors.inkSoft,
                fontSize = 13.sp,
            )
        }
        // Shared with the dialog, so any change to the fields affects both.
        PaymentFields(draft, summary, attachments, canAuthorizeOverpayment)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Weights 1 and 1.5 split the row width after spacing 40% to cancel and 60% to the
            // primary button.
            OutlinedButton(
                onClick = onDismiss,
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier.weight(1f),
            ) { Text("Cancelar") }
            // Same enable rule as the dialog's confirm button.
            PrimaryActionButton(
                text = draft.buttonText(),
                onClick = submit,
                modifier = Modifier.weight(1.5f),
                enabled = !draft.submitted.value && !draft.missingReceipt,
            )
        }
    }
}

@Composable
private fun PaymentFields(
    draft: PaymentDraft,
    summary: SeatAccountSummary,
    attachments: AttachmentStore?,
    canAuthorizeOverpayment: Boolean,
) {
    // creditable is what the seat still owes and drives the shortcuts, the excess warning, the
    // preview and the submit limit.
    val colors = Rutacash.colors
    val fare = summary.passenger.farePrice
    val creditable = summary.creditableBalance

    // The bar total is the larger of the fare and the three parts, so the parts always fit. For
    // example, fare 10000 with 4000 credited, 3000 pending and 3000 owed gives a total of 10000,
    // while parts summing to 12000 would raise it to 12000.
    ClearCard {
        // Saldo del asiento: barra y cifras.
        MoneyBar(
            parts = listOf(
                MoneyBarPart(summary.creditedAmount, MoneyTone.PAID),
                MoneyBarPart(summary.pendingAmount, MoneyTone.VERIFY),
                MoneyBarPart(creditable, MoneyTone.OWES),
            ),
            total = maxOf(fare, summary.creditedAmount + summary.pendingAmount + creditable),
        )
        // Three equal-width figures: fare, amount already credited and amount still owed.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            SmallFigure("Pasaje", PesoAmountFormat.format(fare), MoneyTone.PLAIN, Modifier.weight(1f))
            SmallFigure("Ya pagó", PesoAmountFormat.format(summary.creditedAmount), MoneyTone.PAID, Modifier.weight(1f))
            SmallFigure("Le falta", PesoAmountFormat.format(creditable), MoneyTone.OWES, Modifier.weight(1f))
        }
        // Transfers awaiting verification are shown only as a note, separate from what is already
        // paid.
        if (summary.pendingAmount > 0) {
            Text(
                text = "Además hay ${PesoAmountFormat.format(summary.pendingAmount)} en transferencias a verificar.",
                color = colors.verify,
                fontSize = 12.sp,
            )
        }
    }

    // Prompt for the amount field below.
    Text(
        text = "¿Cuánto paga ahora?",
        color = PaymentsNavy,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
    // The stored value goes through AmountInputFormat.digitsOf and stays raw;
    // ThousandsVisualTransformation only changes what is displayed. Every edit clears a previous
    // error.
    OutlinedTextField(
        value = draft.amount.value,
        onValueChange = {
            draft.amount.value = AmountInputFormat.digitsOf(it)
            draft.error.value = null
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = LocalTextStyle.current.copy(
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        ),
        visualTransformation = ThousandsVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        prefix = { Text("$ ", color = colors.inkSoft, fontSize = 24.sp, fontFamily = RutacashFonts.display) },
        placeholder = { Text("0", fontSize = 24.sp, fontFamily = RutacashFonts.display) },
        shape = RoundedCornerShape(10.dp),
    )

    // The shortcut buttons appear only while something is still owed.
    if (creditable > 0) {
        ChoiceRow {
            // Selection compares raw strings, which works because the field stores undecorated
            // digits; with 5000 owed, a field holding "5000" marks this choice.
            ChoiceButton(
                text = "Todo lo que falta",
                selected = draft.amount.value == creditable.toString(),
                onClick = { draft.amount.value = creditable.toString(); draft.error.value = null },
            )
            // The half button is hidden when PaymentPreview.half returns zero or less.
            val half = PaymentPreview.half(creditable)
            if (half > 0) {
                ChoiceButton(
                    text = "La mitad",
                    selected = draft.amount.value == half.toString(),
                    onClick = { draft.amount.value = half.toString(); draft.error.value = null },
                )
            }
        }
    }

    // Si el importe supera lo que falta se avisa; solo quien puede autorizarlo
    // marca que queda a favor del pasajero.
    val typed = PassengerAmountParser.parse(draft.amount.value) ?: 0L
    // A positive excess means the typed amount is above what is owed: typing 12000 when 10000 is
    // owed gives 2000. An empty field counts as 0 here.
    val excess = typed - creditable
    // Only the warning is shown here; submit enforces the limit.
    if (excess > 0) {
        Text(
            text = "Son ${PesoAmountFormat.format(excess)} más que lo que le falta.",
            color = PaymentsOrange,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The checkbox keeps its value if the amount is later lowered, and submit still requires
        // canAuthorizeOverpayment as well as the box.
        if (canAuthorizeOverpayment) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Checkbox(
                    checked = draft.allowOverpayment.value,
                    onCheckedChange = { draft.allowOverpayment.value = it },
                )
                Text("Queda a favor del pasajero", color = PaymentsNavy, fontSize = 13.sp)
            }
        } else {
            // Users without the permission see only this note, and submit rejects the excess for
            // them.
            Text(
                text = "Dejar plata a favor del pasajero lo autoriza el Gerente o un Administrador.",
                color = PaymentsNavy.copy(alpha = 0.72f),
                fontSize = 12.sp,
            )
        }
    }

    // Prompt for the method tiles below.
    Text(
        text = "¿Cómo paga?",
        color = PaymentsNavy,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
    // The tiles write the method name as a string into the draft and read selection back through
    // selectedMethod.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        BigChoiceTile(
            text = "Efectivo",
            selected = draft.selectedMethod == PaymentMethod.EFECTIVO,
            onClick = { draft.method.value = "EFECTIVO" },
            modifier = Modifier.weight(1f),
            minHeight = 64,
        )
        BigChoiceTile(
            text = "Transferencia",
            selected = draft.selectedMethod == PaymentMethod.TRANSFERENCIA,
            onClick = { draft.method.value = "TRANSFERENCIA" },
            modifier = Modifier.weight(1f),
            minHeight = 64,
        )
    }

    // The receipt picker needs an attachment store. Without one, no receipt is asked for.
    if (draft.selectedMethod == PaymentMethod.TRANSFERENCIA) {
        // The label wording depends on whether the receipt is optional in this draft.
        if (attachments != null) {
            Text(
                text = ReceiptRequirement.label(draft.receiptOptional),
                color = PaymentsNavy,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            // hasReceipt reflects only whether an attachment id is stored in the draft.
            ReceiptPicker(
                hasReceipt = draft.receiptId.value.isNotBlank(),
                onReceiptPicked = { bytes ->
                    val savedId = attachments.save(bytes).orEmpty()
                    if (savedId.isBlank()) {
                        // A null or blank id from save counts as a failure, and any earlier
                        // receipt id is kept.
                        draft.error.value = "No se pudo guardar el comprobante."
                    } else {
                        if (draft.receiptId.value.isNotBlank()) {
                            // Replacing a receipt deletes the stored one once the new one is
                            // saved, so at most one saved attachment belongs to the draft.
                            attachments.delete(draft.receiptId.value)
                        }
                        // The new id is stored only after a successful save and after the old
                        // attachment is removed.
                        draft.receiptId.value = savedId
                    }
                },
                onReceiptCleared = {
                    if (draft.receiptId.value.isNotBlank()) {
                        // Clearing deletes the stored attachment before emptying the id, so the
                        // draft does not point at a deleted file.
                        attachments.delete(draft.receiptId.value)
                    }
                    draft.receiptId.value = ""
                },
            )
        }
        // Same check that disables the confirm buttons, shown here as the reason.
        if (draft.missingReceipt) {
            Text(
                text = "Falta el comprobante de la transferencia.",
                color = PaymentsOrange,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Transfers are always described as pending verification, whatever the amount.
        Text(
            text = "Queda «a verificar» hasta que se confirme que la plata llegó.",
            color = colors.verify,
            fontSize = 12.sp,
        )
    }

    // Cómo queda el saldo con este cobro.
    PaymentPreview.outcome(typed, creditable, draft.selectedMethod == PaymentMethod.TRANSFERENCIA)?.let { preview ->
        Text(
            text = preview,
            color = moneyToneColor(
                when {
                    // Tone for the preview: with 5000 owed, 0 is muted, 5000 is paid, and both
                    // 3000 and 7000 use the owing tone.
                    typed <= 0L -> MoneyTone.MUTED
                    // Only an exact match with the amount owed uses the paid tone.
                    typed == creditable -> MoneyTone.PAID
                    else -> MoneyTone.OWES
                },
            ),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    // The error stays until the amount is edited or a shortcut is tapped; changing method or
    // receipt does not clear it, except a new receipt save failure replaces it.
    draft.error.value?.let { error ->
        Text(error, color = PaymentsOrange, fontSize = 13.sp)
    }
}

/**
 * Checks run in a fixed order (amount, receipt, excess, ledger), and each failure sets one error
 * message and returns without touching submitted.
 */
private fun PaymentDraft.submit(
    summary: SeatAccountSummary,
    allPayments: List<PaymentRecord>,
    registeredByAccountId: String,
    canCollectPayments: Boolean,
    canAuthorizeOverpayment: Boolean,
    nowMillis: Long,
    onAccepted: (PaymentRequest, Boolean) -> Unit,
) {
    // null when the field is empty or cannot be parsed, which is treated like zero.
    val amountValue = PassengerAmountParser.parse(amount.value)
    // Overpayment counts only when the box is checked and the user is allowed to authorize it.
    val overpay = allowOverpayment.value && canAuthorizeOverpayment
    // Rejects both empty input and zero.
    if (amountValue == null || amountValue <= 0) {
        error.value = "Ingresá un importe mayor a cero."
        return
    }
    // Repeats the receipt check with the parsed amount, so submit stops here even if it is called
    // without the button's guard.
    if (ReceiptRequirement.missing(selectedMethod, amountValue, receiptId.value, receiptOptional)) {
        error.value = "Falta el comprobante de la transferencia."
        return
    }
    // Más de lo que falta solo se registra si se marcó que queda a favor del
    // pasajero y quien cobra puede autorizarlo.
    if (amountValue > summary.creditableBalance && !overpay) {
        // The message tells authorizers to tick the box and tells others who can authorize it.
        error.value = if (canAuthorizeOverpayment) {
            "Es más de lo que le falta. Marcá que queda a favor del pasajero si es a propósito."
        } else {
            "Es más de lo que le falta. Para dejar plata a favor del pasajero hace falta el Gerente o un Administrador."
        }
        // Exceeding the amount owed without authorization stops before any request or id is
        // created.
        return
    }
    // The receipt id is sent only for transfers, so a receipt picked before switching to cash
    // stays in the draft but is not sent. The reference is always empty.
    val request = PaymentRequest(
        id = PaymentIdentifiers.next(summary.tripId, summary.seatKey),
        tripId = summary.tripId,
        seatKey = summary.seatKey,
        amount = amountValue,
        method = selectedMethod,
        concept = PaymentPreview.conceptFor(summary.kind, amountValue, summary.creditableBalance),
        reference = "",
        registeredByAccountId = registeredByAccountId,
        receiptId = if (selectedMethod == PaymentMethod.TRANSFERENCIA) receiptId.value else "",
        atMillis = nowMillis,
    )

    // The ledger checks the request against all existing payments, the collect permission, the
    // amount owed and the overpayment flag.
    val result = PaymentLedger.register(
        payments = allPayments,
        request = request,
        canCollectPayments = canCollectPayments,
        creditableBalance = summary.creditableBalance,
        allowOverpayment = overpay,
    )
    // Only a Denied result stops here; submitted stays false, so the user can correct the input
    // and retry.
    if (result is PaymentRegistration.Denied) {
        error.value = "No se pudo registrar el cobro."
        return
    }

    // Set before the callback so the buttons are already disabled when onAccepted runs.
    submitted.value = true
    // Only the request and the overpayment flag reach the caller; the registration result is not
    // passed on.
    onAccepted(request, overpay)
}
