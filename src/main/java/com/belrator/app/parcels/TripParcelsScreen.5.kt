/*
 * Renders one trip parcel as a Compose card with a headline, amount, description, package
 * breakdown, pickup balance, sender and receiver, a status line and conditional buttons. Each
 * composition reads the linked original parcel and the outstanding pickup balance from the
 * repository. The reversal, collection and voided flags then decide which sections appear. Every
 * user action leaves the card through the three callbacks, and the card keeps no state beyond the
 * remembered formatter and time string.
 */
package com.belrator.app.parcels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptViewer
import com.belrator.app.layout.Plurals
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.ui.theme.RutacashShapes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun ParcelCard(
    parcel: TripParcel,
    repo: ParcelRepository,
    isOwner: Boolean,
    pendingPull: Boolean,
    receiptStore: AttachmentStore?,
    onVoid: () -> Unit,
    onCollectLeft: () -> Unit,
    onDraftDecision: (Boolean) -> Unit,
) {
    // Remembered so the formatter is built once per card, using the device's default locale and
    // time zone.
    val df = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // createdAt is read as epoch milliseconds, and the string is recomputed only when that value
    // changes.
    val time = remember(parcel.createdAt) { df.format(Date(parcel.createdAt)) }
    val voided = parcel.isVoided
    val method = if (parcel.isCash) "Efectivo" else "Transferencia"
    // Voided parcels show their amount and status line in orange, and all others in green.
    val statusColor = if (voided) getParcelOrange() else getParcelGreen()
    // La encomienda original de un cobro al retirar: se muestra de dónde viene.
    val linked = parcel.linkedParcelId?.let { repo.get(it) }
    // Lo que falta cobrar al retirar.
    val remaining = repo.remainingAtPickup(parcel.id)
    // True only for a live original parcel that still has a balance. For example, amount 5000 with
    // remaining 2000 shows the collect button, while a collection or reversal entry never does.
    val pendingPickup = !voided && !parcel.isReversal && !parcel.isCollection &&
        remaining > 0L
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The quantity is clamped to at least 1, so a zero quantity still reads as one
            // package.
            val headline = if (parcel.isCollection) "Cobro al retirar"
            else "${parcel.kind.displayName} · ${Plurals.of(parcel.quantity.coerceAtLeast(1), "bulto", "bultos")}"
            // The headline takes the weight so it ellipsizes and leaves room for the amount on the
            // right.
            Text(headline, Modifier.weight(1f), color = if (parcel.isReversal) getParcelOrange() else getParcelNavy(),
                fontSize = 16.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(PesoAmountFormat.format(parcel.amount), color = statusColor, fontWeight = FontWeight.Bold)
        }
        // A collection names the kind and description of the parcel it came from, and falls back
        // to its own description when there is no link or the lookup returns null.
        val detail = if (parcel.isCollection) {
            "De: " + (linked?.let { "${it.kind.displayName} · ${it.description}" }
                ?: parcel.description)
        } else parcel.description
        Text(detail, color = getParcelNavy().copy(0.78f), fontSize = 13.sp)
        // Cobro por bulto, explicado.
        if (!parcel.isCollection && parcel.quantity > 1) {
            // A unit price of zero means a single price for the whole lot rather than a
            // per-package price.
            Text(
                if (parcel.unitPrice > 0) {
                    "${parcel.quantity} bultos × ${PesoAmountFormat.format(parcel.unitPrice)}"
                } else {
                    "${parcel.quantity} bultos · precio por todo"
                },
                color = getParcelNavy().copy(0.7f), fontSize = 12.sp,
            )
        }
        if (!parcel.isReversal && !parcel.isCollection && remaining > 0L) {
            val total = parcel.amount
            // Paid is derived rather than stored, so amount 5000 with remaining 2000 reads
            // "Cobrado" 5000 and "paga al retirar" 2000.
            val paid = total - remaining
            Text("Cobrado ${PesoAmountFormat.format(paid)} · paga al retirar " +
                PesoAmountFormat.format(remaining),
                color = getParcelOrange(), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // Quién entrega y quién retira.
        if (parcel.senderName.isNotBlank() || parcel.receiverName.isNotBlank()) {
            val who = buildString {
                if (parcel.senderName.isNotBlank()) append("Envía ${parcel.senderName}")
                if (parcel.receiverName.isNotBlank()) {
                    // The separator is added only when the sender part was already written.
                    if (isNotEmpty()) append(" · ")
                    append("Retira ${parcel.receiverName}")
                }
            }
            Text(who, color = getParcelPetrol(), fontSize = 12.sp)
        }
        // A voided parcel replaces the status name with a fixed text, and the method and time are
        // still shown.
        Text(
            "${if (voided) "Anulado, no cuenta" else parcel.status.displayName} · " +
                "$method · $time",
            color = statusColor, fontSize = 12.sp,
        )
        if (parcel.isReversal) {
            // Reversal entries show the reason given when they were created.
            Text("Anulación: ${parcel.voidReason}", color = getParcelOrange(), fontSize = 12.sp)
        }
        // Decisión pendiente: sí o no.
        if (pendingPull) {
            // The two buttons share the width equally and report the choice to the caller as true
            // or false.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Button(
                    onClick = { onDraftDecision(true) },
                    colors = ButtonDefaults.buttonColors(containerColor = getParcelGreen()),
                    shape = RutacashShapes.button,
                    modifier = Modifier.weight(1f),
                ) {
                    Text("Repetir el cobro")
                }
                OutlinedButton(
                    onClick = { onDraftDecision(false) },
                    shape = RutacashShapes.button,
                    modifier = Modifier.weight(1f),
                ) {
                    Text("Ya no lo retira")
                }
            }
        }

        // El comprobante adjunto.
        if (receiptStore != null && parcel.receiptId.isNotBlank()) {
            // The receipt appears only when a store is supplied and the parcel has a non-blank
            // receipt id.
            ReceiptViewer(
                receiptId = parcel.receiptId,
                attachments = receiptStore,
                tripId = parcel.tripId,
            )
        }
        if (pendingPickup) {
            Button(onClick = onCollectLeft,
                colors = ButtonDefaults.buttonColors(containerColor = getParcelPetrol()),
                shape = RutacashShapes.button) {
                // The button label repeats the same remaining value that enabled the button.
                Text("Cobrar lo que falta (${PesoAmountFormat.format(remaining)})")
            }
        }
        // Only the owner sees this, and only while the entry is not voided, which includes
        // reversal and collection entries.
        if (isOwner && !voided) {
            OutlinedButton(onClick = onVoid,
                shape = RutacashShapes.button) {
                Text("Anular encomienda")
            }
        }
    }
}
