/*
 * Shows a dialog for collecting what is still owed on a parcel. The typed amount, chosen payment
 * method and receipt file path live in Compose state keyed to the parcel. They are checked against
 * the balance left and the receipt rule on every recomposition. Receipt images go through the
 * optional AttachmentStore, which saves picked bytes and deletes files that get replaced. On
 * confirm, the values go only to onConfirm; the dialog never closes itself and relies on the
 * caller to dismiss it.
 */
package com.belrator.app.parcels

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptPicker
import com.belrator.app.layout.ChoiceButton
import com.belrator.app.layout.ChoiceRow
import com.belrator.app.payments.ReceiptRequirement
import com.belrator.app.seatmap.AmountInputFormat
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.ThousandsVisualTransformation
import com.belrator.app.ui.theme.RutacashShapes

@Composable
private fun CollectParcelDialog(
    parcel: TripParcel,
    tripId: Long,
    store: AttachmentStore?,
    onDismiss: () -> Unit,
    onConfirm: (halfAmount: Long, method: PaymentMethod, imagePath: String) -> Unit
) {
    // The balance left is the amount due minus the deposit, so 1500 due with 500 deposited
    // suggests 1000. If the deposit is equal to or greater than the amount due, the range
    // 1..suggested is empty and confirm can never be enabled.
    val suggested = parcel.amountDue - parcel.depositAmount
    // Keying remember on parcel.id resets the amount, method, receipt and submitting flag when the
    // dialog is shown for a different parcel.
    var amount by remember(parcel.id) { mutableStateOf(suggested.toString()) }
    // The method is held as an enum name string, so every value assigned below must match a
    // PaymentMethod constant exactly, or valueOf throws.
    var methodName by remember(parcel.id) { mutableStateOf(PaymentMethod.EFECTIVO.name) }
    var receiptPath by remember(parcel.id) { mutableStateOf("") }
    // Set once the confirm button is pressed so the charge is not sent twice.
    var submitting by remember(parcel.id) { mutableStateOf(false) }
    val method = PaymentMethod.valueOf(methodName)
    // An empty field parses to null, which hides the over-balance warning and disables confirm.
    val halfAmount = amount.toLongOrNull()
    // Whether a receipt image is needed depends on whether the parcel already has payments and on
    // the selected method's name.
    val receiptRequired = ReceiptRequirement.imageRequired(
        hasPayments = parcel.payments.isNotEmpty(),
        method = method.name
    )
    // A blank path counts as missing. When store is null no picker is shown, so a required receipt
    // can never be attached and confirm stays disabled.
    val receiptMissing = receiptRequired && receiptPath.isBlank()
    // With 1000 left, typing 1200 makes this true and shows the warning below.
    val amountExceedsBalance = halfAmount != null && halfAmount > suggested

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { androidx.compose.material3.Text("Cobrar mitad de Encomienda") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Shows the same balance that prefills the amount field, so the user sees the
                // maximum they can collect.
                androidx.compose.material3.Text(
                    "${parcel.kind.displayName}: ${parcel.description}. Falta cobrar " +
                        "${PesoAmountFormat.format(suggested)}.",
                    color = parcelNavy.copy(alpha = 0.78f),
                    fontSize = 13.sp
                )
                // Input is reduced with digitsOf before it is stored. The thousands transformation
                // only changes what is displayed, so amount keeps the plain digits that
                // toLongOrNull parses.
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = AmountInputFormat.digitsOf(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text("Monto cobrado a la mitad (RD\$)") },
                    visualTransformation = ThousandsVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                // Each button is highlighted by comparing against the parsed enum. Switching
                // method can change receiptRequired on the next recomposition.
                ChoiceRow {
                    ChoiceButton(
                        "Efectivo", method == PaymentMethod.EFECTIVO,
                        { methodName = "EFECTIVO" }, selectedColor = parcelPetrol
                    )
                    ChoiceButton(
                        "Transferencia", method == PaymentMethod.TRANSFERENCIA,
                        { methodName = "TRANSFERENCIA" }, selectedColor = parcelPetrol
                    )
                }
                // Subir foto del recibo: si falta donde dice "obligatorio", no
                // hay cobro.
                if (store != null) {
                    // Only transfers take their required or optional wording from
                    // ReceiptRequirement; cash always shows the optional label.
                    androidx.compose.material3.Text(
                        if (method == PaymentMethod.TRANSFERENCIA)
                            ReceiptRequirement.label(receiptRequired)
                        else "Comprobante (opcional)",
                        color = parcelNavy.copy(alpha = 0.7f),
                        fontSize = 12.sp
                    )
                    // Replacing or removing a receipt deletes the previous file, so it is not
                    // left orphaned. A failed save keeps the previous receipt.
                    ReceiptPicker(
                        hasReceipt = receiptPath.isNotBlank(),
                        onReceiptPicked = { bytes ->
                            store.save(bytes)?.let { saved ->
                                if (receiptPath.isNotBlank()) store.delete(receiptPath)
                                // This runs only when save returned a non-null path. The old file
                                // is deleted first, so the state never points at a removed file.
                                receiptPath = saved
                            }
                        },
                        onReceiptCleared = {
                            if (receiptPath.isNotBlank()) store.delete(receiptPath)
                            receiptPath = ""
                        }
                    )
                }
                // This warning is informational. The confirm button separately requires the amount
                // to lie in 1..suggested, which also rejects zero.
                if (amountExceedsBalance) {
                    androidx.compose.material3.Text(
                        "No se puede cobrar más de lo que falta.",
                        color = parcelOrange,
                        fontSize = 13.sp
                    )
                }
                // Together with submitting and the amount range, this flag gates the confirm
                // button. The 0L fallback passed to onConfirm is therefore never sent by an
                // enabled click, and submitting stays true afterwards, so a second press is
                // blocked.
                if (receiptMissing) {
                    androidx.compose.material3.Text(
                        "Falta el comprobante de la transferencia.",
                        color = parcelOrange,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    submitting = true
                    onConfirm(halfAmount ?: 0L, method, receiptPath)
                },
                enabled = !submitting && halfAmount != null && halfAmount in 1..suggested &&
                    !receiptMissing,
                shape = RutacashShapes.button,
                content = { androidx.compose.material3.Text("COBRAR MITAD") }
            )
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                shape = RutacashShapes.button,
                content = { androidx.compose.material3.Text("CANCELAR") }
            )
        }
    )
}
