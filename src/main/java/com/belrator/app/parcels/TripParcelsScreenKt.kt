/*
 * Shows a dialog for collecting a payment toward a parcel's outstanding balance. The typed amount,
 * chosen payment method and receipt reference are kept as saveable state keyed by parcel id. On
 * each recomposition they are parsed and checked against ReceiptRequirement. The parsed values go
 * to onConfirm only when the amount is between 1 and the balance and no receipt is missing.
 * Confirming does not call onDismiss, so closing the dialog afterwards is up to the caller.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.payments.ReceiptRequirement
import com.belrator.app.payments.LocalReceiptOptional
import com.belrator.app.seatmap.PassengerAmountParser
import com.belrator.app.seatmap.PaymentMethod

@Composable
internal fun CollectParcelDialog(
    parcel: TripParcel,
    balance: Long,
    attachments: AttachmentStore?,
    onDismiss: () -> Unit,
    onConfirm: (Long, PaymentMethod, String) -> Unit,
) {
    val receiptOptional = LocalReceiptOptional.current
    // Keyed on parcel.id, so opening another parcel resets the fields. The amount starts as the
    // full balance, e.g. balance 1500 shows "1500".
    var amountText by rememberSaveable(parcel.id) { mutableStateOf(balance.toString()) }
    // The method is held as its enum name string so it can be saved across configuration changes.
    var methodName by rememberSaveable(parcel.id) { mutableStateOf("EFECTIVO") }
    var reference by rememberSaveable(parcel.id) { mutableStateOf("") }
    // Not saved and not keyed, so after one confirm the button stays disabled until this dialog
    // leaves composition, even if the parcel changes.
    var submitting by remember { mutableStateOf(false) }

    // An unknown saved method name falls back to cash.
    val method = runCatching { PaymentMethod.valueOf(methodName) }.getOrDefault(PaymentMethod.EFECTIVO)
    val amount = PassengerAmountParser.parse(amountText)
    // An unparsable amount is passed as 0 only so the receipt check can still run. Confirm stays
    // disabled anyway because amount is null.
    val missing = ReceiptRequirement.missing(method, amount ?: 0L, reference, receiptOptional)

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = !submitting && amount != null && amount in 1..balance && !missing,
                onClick = {
                    if (amount != null) {
                        // Set before onConfirm so the next recomposition disables the button
                        // against repeated confirms.
                        submitting = true
                        onConfirm(amount, method, reference)
                    }
                },
            ) {
                Text("Cobrar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancelar")
            }
        },
        title = { Text("Cobrar encomienda") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${parcel.description} · saldo $balance")
                // The error marks unparsable or over-balance input only. "0" shows no error, yet
                // confirm stays disabled.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it },
                    label = { Text("Monto") },
                    isError = amount == null || amount > balance,
                    singleLine = true,
                )
                // One radio per enum entry, labelled with its raw name.
                PaymentMethod.entries.forEach { option ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = method == option,
                            onClick = { methodName = option.name },
                        )
                        Text(option.name)
                    }
                }
                // The label follows LocalReceiptOptional, and the error tracks the same missing
                // check that gates confirm.
                OutlinedTextField(
                    value = reference,
                    onValueChange = { reference = it },
                    label = { Text(if (receiptOptional) "Comprobante (opcional)" else "Comprobante") },
                    isError = missing,
                    singleLine = true,
                )
            }
        },
    )
}
