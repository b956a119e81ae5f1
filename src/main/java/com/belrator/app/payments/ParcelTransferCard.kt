/*
 * Renders parcel transfer payments through three composables: a pending card with verify and
 * reject actions, a history row for parcels already decided, and a confirmation dialog for either
 * decision. All three build their headline from ParcelTransferInbox.label and format the amount
 * with PesoAmountFormat. Both cards look up account IDs in accountNames and fall back to "otra
 * cuenta". The cards hold no state and only pass button taps to the caller's callbacks. The dialog
 * keeps one saved busy flag per parcel id, so its confirm button calls onConfirm at most once.
 */
package com.belrator.app.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptViewer
import com.belrator.app.parcels.TripParcel
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.trips.Trip
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes

/** Tarjeta de una transferencia de encomienda pendiente: muestra la prueba y ofrece verificarla o rechazarla. */
@Composable
internal fun ParcelTransferCard(
    parcel: TripParcel,
    trips: List<Trip>,
    accountNames: Map<String, String>,
    attachments: AttachmentStore?,
    onVerify: () -> Unit,
    onReject: () -> Unit,
) {
    val rc = Rutacash.colors
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = rc.surface), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(ParcelTransferInbox.label(parcel), color = rc.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // A trip that is not in the list gives an empty label, and this guard drops it.
            ParcelTransferInbox.tripLabel(parcel, trips).takeIf { it.isNotBlank() }?.let {
                Text(it, color = rc.inkSoft, fontSize = 13.sp)
            }
            Text(PesoAmountFormat.format(parcel.paidAmount), color = rc.verify, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // The uploader comes from registeredByAccountId, and an ID that is missing from
            // accountNames shows "otra cuenta" instead of failing.
            Text("Cargó ${accountNames[parcel.registeredByAccountId] ?: "otra cuenta"}", color = rc.inkSoft, fontSize = 13.sp)
            // The viewer is shown only when there is both a store and a non-blank receiptId, so a
            // null store with a valid receiptId still shows "Sin comprobante".
            if (attachments != null && parcel.receiptId.isNotBlank()) {
                ReceiptViewer(parcel.receiptId, attachments, tripId = parcel.tripId)
            } else {
                Text("Sin comprobante", color = rc.inkSoft, fontSize = 13.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The weights 1.4 and 1 give the confirm button 1.4/2.4, about 58%, of the width
                // left after the 10 dp gap, which leaves room for its longer centered label to
                // wrap.
                Button(onClick = onVerify, modifier = Modifier.weight(1.4f), shape = RutacashShapes.button) {
                    Text("Confirmar transferencia", fontSize = 13.sp, lineHeight = 16.sp, textAlign = TextAlign.Center)
                }
                OutlinedButton(onClick = onReject, modifier = Modifier.weight(1f), shape = RutacashShapes.button) {
                    Text("No llegó", color = rc.danger)
                }
            }
        }
    }
}

/** Fila de historial (no pendiente) para un receivable de encomienda; los pendientes viven en [ParcelTransferCard]. */
@Composable
internal fun ReviewedParcelTransferCard(
    parcel: TripParcel,
    trips: List<Trip>,
    accountNames: Map<String, String>,
) {
    val rc = Rutacash.colors
    // Any status other than CONFIRMED is shown as "Rechazó" in the danger color, so this row tells
    // apart only two outcomes.
    val confirmed = parcel.status == PaymentStatus.CONFIRMED
    // This uses resolvedByAccountId, the account that made the decision, and not the registering
    // account shown on the pending card.
    val who = accountNames[parcel.resolvedByAccountId] ?: "otra cuenta"
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = rc.surface)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(ParcelTransferInbox.label(parcel), color = rc.ink, fontWeight = FontWeight.SemiBold)
            ParcelTransferInbox.tripLabel(parcel, trips).takeIf { it.isNotBlank() }?.let {
                Text(it, color = rc.inkSoft, fontSize = 12.sp)
            }
            Text(
                "${PesoAmountFormat.format(parcel.paidAmount)} · ${if (confirmed) "Verificó" else "Rechazó"} $who",
                color = if (confirmed) rc.paid else rc.danger,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Asks the user to confirm a verify or reject decision, and the confirm flag picks every text in
 * the dialog. Dismissing or cancelling calls onDismiss and leaves the busy flag unchanged.
 */
@Composable
internal fun ParcelDecisionDialog(parcel: TripParcel, confirm: Boolean, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Anti-doble-toque: la decisión escribe (confirmar cobro / rechazar), así que un doble disparo dejaría
    // efectos duplicados antes de que el flujo reactivo saque la fila.
    val busy = rememberSaveable(parcel.id) { mutableStateOf(false) }
    // The confirm lambda is remembered per busy and onConfirm pair. The first tap sets busy before
    // it calls onConfirm, so later taps do nothing while the same parcel id is shown. Because the
    // flag is saveable, the lock also survives a configuration change.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = remember(busy, onConfirm) { { if (!busy.value) { busy.value = true; onConfirm() } } },
                shape = RutacashShapes.button,
            ) { Text(if (confirm) "Sí, verificar" else "Sí, rechazar") }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RutacashShapes.button) { Text("Cancelar") }
        },
        title = { Text(if (confirm) "¿Llegó la transferencia?" else "¿No llegó la transferencia?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("${ParcelTransferInbox.label(parcel)} · ${PesoAmountFormat.format(parcel.paidAmount)}", fontWeight = FontWeight.SemiBold)
                // Only the reject wording warns that the action cannot be undone.
                Text(if (confirm) "Queda cobrada y suma a la rendición." else "Queda rechazada y no suma. No se puede deshacer.", fontSize = 13.sp)
            }
        },
    )
}
