/*
 * Builds a Compose form for recording a trip expense and, on save, validates it and hands an
 * ExpenseForm to the caller. Every field lives in a saveable string state, and the enum choices
 * are stored by name and mapped back on each recomposition. The save handler gets the same
 * MutableState objects, so it can write the error message and the saving flag straight back into
 * the form. Receipt handling goes through onReceiptPicked and onReceiptCleared with the store and
 * the receipt-id state, and only when a store is given.
 */
package com.belrator.app.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptPicker
import com.belrator.app.layout.BigChoiceTile
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.parcels.onReceiptCleared
import com.belrator.app.parcels.onReceiptPicked
import com.belrator.app.seatmap.AmountInputFormat
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.ThousandsVisualTransformation
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts

// Expense form: concept and payment choices, amount, notes, receipt picker and action buttons.
@Composable
internal fun ExpenseFormContent(
    store: AttachmentStore?,
    onCancel: () -> Unit,
    onConfirm: (ExpenseForm) -> Unit,
) {
    val colors = Rutacash.colors
    // Holds the result of AmountInputFormat.digitsOf for each edit, and
    // ThousandsVisualTransformation only changes how that text is drawn. PassengerAmountParser
    // later reads the stored string, not the displayed one.
    val amount = rememberSaveable { mutableStateOf("") }
    // Concept and payment are kept as enum names and turned back into values below, so the saved
    // state is always plain text.
    val conceptName = rememberSaveable { mutableStateOf(ExpenseConcept.COMBUSTIBLE.name) }
    val paymentName = rememberSaveable { mutableStateOf(PaymentMethod.EFECTIVO.name) }
    val otherConcept = rememberSaveable { mutableStateOf("") }
    val place = rememberSaveable { mutableStateOf("") }
    val error = rememberSaveable { mutableStateOf<String?>(null) }
    val receipt = rememberSaveable { mutableStateOf("") }
    // Uses remember, not rememberSaveable, so the flag is false again after the composition is
    // recreated. Nothing in this file sets it back to false once a save goes through.
    val saving = remember { mutableStateOf(false) }
    // valueOf throws for a name that matches no entry. runCatching turns that into the default, so
    // the form always has a concept and a payment method selected.
    val concept = runCatching { ExpenseConcept.valueOf(conceptName.value) }
        .getOrDefault(ExpenseConcept.COMBUSTIBLE)
    val payment = runCatching { PaymentMethod.valueOf(paymentName.value) }
        .getOrDefault(PaymentMethod.EFECTIVO)

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Cargar un gasto",
            color = expenseNavy,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = RutacashFonts.display,
        )
        // Rejilla grande en 3 columnas: el concepto se elige con un toque,
        // sin escribir nada.
        Text(
            text = "¿De qué es?",
            color = expenseNavy,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        // Lays the entries out three per row. With seven entries the rows would hold 3, 3 and 1
        // tiles, and the last row would get two spacers.
        val concepts = ExpenseConcept.entries
        concepts.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { value ->
                    val label = if (value == ExpenseConcept.ESTACIONAMIENTO) {
                        "Playón"
                    } else {
                        value.displayName
                    }
                    BigChoiceTile(
                        text = label,
                        selected = concept == value,
                        onClick = {
                            conceptName.value = value.name
                            error.value = null
                        },
                        modifier = Modifier.weight(1f),
                        selectedColor = colors.expense,
                    )
                }
                // Relleno para que la última fila sea tan ancha como las demás.
                repeat(3 - row.size) {
                    // Uses the same weight as a tile, so each tile keeps a third of the row even
                    // in a short last row.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
        // El detalle solo aparece acá cuando el concepto es "Otro".
        if (concept == ExpenseConcept.OTRO) {
            // Shares the otherConcept state with the optional detail field further down. Text
            // typed there is still present after switching to or from OTRO.
            OutlinedTextField(
                value = otherConcept.value,
                onValueChange = {
                    otherConcept.value = it
                    error.value = null
                },
                label = { otherConceptLabel() },
                placeholder = { otherConceptPlaceholder() },
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        Text(
            text = "¿Cuánto?",
            color = expenseNavy,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        // Each edit stores the filtered text and clears any shown error, so a stale message does
        // not stay up while the user corrects the amount.
        OutlinedTextField(
            value = amount.value,
            onValueChange = {
                amount.value = AmountInputFormat.digitsOf(it)
                error.value = null
            },
            placeholder = { amountPlaceholder() },
            prefix = {
                Text(
                    text = "$ ",
                    color = colors.inkSoft,
                    fontSize = 24.sp,
                    fontFamily = RutacashFonts.display,
                )
            },
            textStyle = LocalTextStyle.current.copy(
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            ),
            singleLine = true,
            visualTransformation = ThousandsVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape = RoundedCornerShape(10.dp),
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            text = "¿Cómo lo pagaste?",
            color = expenseNavy,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        // The payment tiles do not clear the error. The payment method is not one of the inputs
        // that ExpenseFormRules.error checks.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BigChoiceTile(
                text = "Efectivo",
                selected = payment == PaymentMethod.EFECTIVO,
                onClick = { paymentName.value = PaymentMethod.EFECTIVO.name },
                modifier = Modifier.weight(1f),
            )
            BigChoiceTile(
                text = "Transferencia",
                selected = payment == PaymentMethod.TRANSFERENCIA,
                onClick = { paymentName.value = PaymentMethod.TRANSFERENCIA.name },
                modifier = Modifier.weight(1f),
            )
        }
        // Para "Otro" el detalle ya se pidió arriba; repetirlo acá sería
        // duplicar el mismo campo.
        if (concept != ExpenseConcept.OTRO) {
            // For concepts other than OTRO, this edits the same otherConcept value, which
            // ExpenseFormRules.description uses to build the description on save.
            OutlinedTextField(
                value = otherConcept.value,
                onValueChange = {
                    otherConcept.value = it
                    error.value = null
                },
                label = { otherConceptHint() },
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The place is stored as typed and trimmed only when the form is confirmed.
        OutlinedTextField(
            value = place.value,
            onValueChange = { place.value = it },
            label = { descriptionLabel() },
            placeholder = { descriptionPlaceholder() },
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
            modifier = Modifier.fillMaxWidth(),
        )
        // La foto del ticket solo se ofrece cuando hay dónde guardarla.
        if (store != null) {
            Text(
                text = "Foto del ticket",
                color = expenseNavy,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            // The picker counts a receipt as present whenever the stored id is not blank. The
            // picked bytes are passed on together with the store and the receipt and error states.
            ReceiptPicker(
                hasReceipt = receipt.value.isNotBlank(),
                onReceiptPicked = { bytes -> onReceiptPicked(store, receipt, error, bytes) },
                onReceiptCleared = { onReceiptCleared(store, receipt) },
            )
        }

        // Shows the message last set by the save handler or by the receipt callbacks. It goes away
        // when the amount, the concept or the detail changes.
        error.value?.let { message ->
            Text(
                text = message,
                color = expenseOrange,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(
                onClick = onCancel,
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
            ) {
                cancelButtonContent()
            }
            // Disabled once saving is true, which happens only after a form has passed validation
            // and been confirmed.
            PrimaryActionButton(
                text = "Guardar gasto",
                onClick = {
                    onSaveClicked(
                        concept = concept,
                        onConfirm = onConfirm,
                        method = payment,
                        amount = amount,
                        otherConcept = otherConcept,
                        error = error,
                        saving = saving,
                        receipt = receipt,
                        place = place,
                    )
                },
                enabled = !saving.value,
                modifier = Modifier.weight(1.5f),
            )
        }
    }
}

/**
 * These small composables only wrap fixed Text and are passed as label, placeholder or button
 * content to the fields and buttons above.
 */
@Composable
private fun otherConceptLabel() = Text("¿En qué se gastó?")

@Composable
private fun otherConceptPlaceholder() = Text("Ej.: adelanto al chofer, sueldo de la vendedora")

@Composable
private fun amountPlaceholder() = Text("0", fontSize = 24.sp, fontFamily = RutacashFonts.display)

@Composable
private fun otherConceptHint() = Text("Detalle (si querés)")

@Composable
private fun descriptionLabel() = Text("¿Dónde? (si querés)")

@Composable
private fun descriptionPlaceholder() = Text("Ej.: YPF de Humahuaca")

@Composable
private fun cancelButtonContent() = Text("Cancelar")

// Checks the amount and the detail; a valid form is handed over once, with the typed detail as
// description and the "where" as the place of the expense.
private fun onSaveClicked(
    concept: ExpenseConcept,
    onConfirm: (ExpenseForm) -> Unit,
    method: PaymentMethod,
    amount: MutableState<String>,
    otherConcept: MutableState<String>,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
    receipt: MutableState<String>,
    place: MutableState<String>,
) {
    // The parse result may be null. ExpenseFormRules.error gets that result along with the concept
    // and detail, and returns the message to show or null.
    val parsed = PassengerAmountParser.parse(amount.value)
    val problem = ExpenseFormRules.error(parsed, concept, otherConcept.value)
    // Nothing is confirmed unless both checks pass. If the rules report no problem but parsing
    // gave null, the error is cleared and the tap does nothing visible.
    if (problem != null || parsed == null) {
        error.value = problem
        return
    }
    // Setting the flag before calling onConfirm disables the save button from the next
    // recomposition on.
    saving.value = true
    // supplier is always empty here. receiptId is the raw stored id, an empty string when no
    // receipt was picked or when the store is null. The description comes from
    // ExpenseFormRules.description using the concept and the untrimmed detail text.
    onConfirm(
        ExpenseForm(
            amount = parsed,
            concept = concept,
            method = method,
            description = ExpenseFormRules.description(concept, otherConcept.value),
            receiptId = receipt.value,
            supplier = "",
            place = place.value.trim(),
        ),
    )
}
