/*
 * Listens to the account's Firestore requests left by the PC, picks the waiting DNI or receipt
 * request that expires first, and shows a dialog that captures a DNI scan or a receipt photo and
 * hands it to PcRequestSender. rememberPendingPcRequest turns each snapshot into a list of
 * requests with expiry times. PcRequestPrompt pins one of them on screen and collects the ids that
 * were answered or postponed. Feeding those ids back as ignored makes the next request appear.
 */
package com.belrator.app.pc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.firebase.firestore.FirebaseFirestore
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptPicker
import com.belrator.app.cloud.ReceiptCloud
import com.belrator.app.cloud.UsageMeter
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.seatmap.dni.DniLiveResult
import com.belrator.app.seatmap.dni.DniLiveScanner
import com.belrator.app.seatmap.dni.DniPhotoDialog
import com.belrator.app.seatmap.dni.ScannedId
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import kotlinx.coroutines.launch

/**
 * Watches the requests the PC left waiting for this account. Only DNI and
 * receipt ("COMPROBANTE") requests with an expiry count; of those not yet
 * expired and not in [ignored], the one that expires first is returned.
 */
@Composable
fun rememberPendingPcRequest(companyId: String, accountId: String, ignored: Set<String>): PhoneRequest? {
    // Each entry pairs a request with its expiry in epoch milliseconds. Keying on company and
    // account drops the old list when the account changes.
    val due = remember(companyId, accountId) { mutableStateOf<List<Pair<PhoneRequest, Long>>>(emptyList()) }
    // The listener is re-registered whenever the keys change. onDispose removes the previous one,
    // so an old account's snapshots cannot overwrite the list.
    DisposableEffect(companyId, accountId) {
        val registration = FirebaseFirestore.getInstance().collection("empresas").document(companyId)
            .collection("pedidosCelular")
            .whereEqualTo("cuenta", accountId)
            .whereEqualTo("estado", "ESPERANDO")
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null) return@addSnapshotListener
                UsageMeter.read(snapshot)
                // Every snapshot replaces the whole list, so requests that stop waiting disappear.
                due.value = snapshot.documents.mapNotNull { doc ->
                    val type = doc.getString("tipo").let { if (it == "DNI" || it == "COMPROBANTE") it else null } ?: return@mapNotNull null
                    // A request without "vence" is dropped. A missing "viaje" becomes an empty
                    // string.
                    val expiresAt = doc.getTimestamp("vence")?.toDate()?.time ?: return@mapNotNull null
                    PhoneRequest(companyId, doc.id, type, doc.getString("viaje").orEmpty()) to expiresAt
                }
            }
        onDispose { registration.remove() }
    }
    // Expiry is checked only when this recomposes, not on a timer. Example: with expiries 1000 and
    // 2000 and now 1500, only the 2000 one qualifies. It returns null if its id is ignored.
    val now = System.currentTimeMillis()
    return due.value
        .filter { it.second > now && it.first.id !in ignored }
        .minByOrNull { it.second }?.first
}

const val PC_DONE = "Listo, ya está en la PC."
const val PC_NO_SIGNAL = "No se pudo mandar: revisá la señal y probá de nuevo."

@Composable
fun PcRequestDialog(
    request: PhoneRequest,
    companyId: String,
    accountId: String,
    attachments: AttachmentStore,
    receiptCloud: ReceiptCloud,
    onLater: () -> Unit,
    onFinished: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = Rutacash.colors
    // All dialog state is keyed by request id, so a new request starts idle and unanswered.
    val busy = remember(request.id) { mutableStateOf(false) }
    val status = remember(request.id) { mutableStateOf<String?>(null) }
    val served = remember(request.id) { mutableStateOf(false) }
    val manualDni = remember(request.id) { mutableStateOf(false) }

    // Dismissal is ignored while sending. After a successful send it counts as finished; otherwise
    // it counts as postponed.
    Dialog(onDismissRequest = { if (!busy.value) (if (served.value) onFinished else onLater)() }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colors.background)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text(
                if (request.isDni) "La PC te pide un DNI" else "La PC te pide la foto de un comprobante",
                color = colors.ink, fontSize = 20.sp, fontFamily = RutacashFonts.display, fontWeight = FontWeight.Bold
            )
            status.value?.let {
                Text(it, color = colors.accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            when {
                // Once served, only "Listo" remains, and "Ahora no" is hidden below.
                served.value -> PrimaryActionButton("Listo", onFinished)
                request.isDni -> PrimaryActionButton(
                    if (busy.value) "Esperá…" else "Abrir cámara",
                    {
                        status.value = null
                        DniLiveScanner.scan(context) { result ->
                            fun send(id: ScannedId) {
                                busy.value = true
                                scope.launch {
                                    val sent = PcRequestSender.sendDni(request, id)
                                    busy.value = false
                                    // A failed send leaves served false, so the camera button
                                    // stays available for a retry.
                                    served.value = sent
                                    status.value = if (sent) PC_DONE else PC_NO_SIGNAL
                                }
                            }
                            when (result) {
                                is DniLiveResult.Read -> send(result.id)
                                DniLiveResult.NotADni -> status.value =
                                    "Ese código no es de un DNI. Probá de nuevo."
                                // A cancelled scan leaves the dialog as it was.
                                DniLiveResult.Cancelled -> Unit
                                // This opens the photo fallback rendered after the Dialog.
                                DniLiveResult.Unavailable -> manualDni.value = true
                            }
                        }
                    },
                    enabled = !busy.value
                )
                else -> ReceiptPicker(
                    false,
                    onReceiptPicked = { jpeg ->
                        busy.value = true
                        status.value = null
                        scope.launch {
                            // sendReceipt yields null on success or a message to show. That
                            // message becomes the status and leaves the request unserved.
                            val error = PcRequestSender.sendReceipt(
                                request, companyId, accountId, jpeg, attachments, receiptCloud
                            )
                            busy.value = false
                            served.value = error == null
                            status.value = error ?: PC_DONE
                        }
                    },
                    onReceiptCleared = { }
                )
            }
            if (!served.value) {
                SecondaryActionButton("Ahora no", onLater, Modifier.fillMaxWidth(), enabled = !busy.value)
            }
        }
    }

    // Fallback when the live reader is unavailable: read the DNI from a photo.
    if (manualDni.value) {
        // The scanned id goes through the same send-and-status steps as the live reader. The photo
        // dialog is closed before sending.
        DniPhotoDialog(
            onDismiss = { manualDni.value = false },
            notice = "El lector en vivo no está disponible: sacale una foto al código del DNI.",
            onScanned = { id ->
                manualDni.value = false
                busy.value = true
                scope.launch {
                    val sent = PcRequestSender.sendDni(request, id)
                    busy.value = false
                    served.value = sent
                    status.value = if (sent) PC_DONE else PC_NO_SIGNAL
                }
            }
        )
    }
}

/**
 * Shows [PcRequestDialog] for the pending request of this account. A request
 * already on screen stays until it is answered or postponed; either way its id
 * is then ignored and [rememberPendingPcRequest] surfaces the next one.
 */
@Composable
fun PcRequestPrompt(
    companyId: String,
    accountId: String,
    attachments: AttachmentStore,
    receiptCloud: ReceiptCloud
) {
    // Answered or postponed ids pile up here for as long as the company and account stay the same.
    val resolved = remember(companyId, accountId) { mutableStateOf<Set<String>>(emptySet()) }
    val presented = remember(companyId, accountId) { mutableStateOf<PhoneRequest?>(null) }
    val found = rememberPendingPcRequest(companyId, accountId, resolved.value)
    // The effect only fills an empty slot, so a newer, earlier-expiring request never replaces the
    // dialog already open.
    LaunchedEffect(found?.id) {
        if (presented.value == null && found != null) presented.value = found
    }
    // Before the effect has run, the found request is shown directly. With neither, nothing is
    // drawn.
    val request = presented.value ?: found ?: return
    // Used both for "later" and "finished". Adding the id hides this request from
    // rememberPendingPcRequest, and clearing presented lets the next one be pinned.
    val resolve: () -> Unit = {
        resolved.value = resolved.value + request.id
        presented.value = null
    }
    PcRequestDialog(request, companyId, accountId, attachments, receiptCloud, resolve, resolve)
}
