package com.belrator.app.pc

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptPicker
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.ReceiptCloud
import com.belrator.app.cloud.UsageMeter
import com.belrator.app.cloud.getReading
import com.belrator.app.layout.PrimaryActionButton
import com.belrator.app.layout.SecondaryActionButton
import com.belrator.app.seatmap.dni.DniLiveResult
import com.belrator.app.seatmap.dni.DniLiveScanner
import com.belrator.app.seatmap.dni.DniPhotoDialog
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashFonts
import com.belrator.app.ui.theme.RutacashShapes
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Entrar en la PC con el celular y atender lo que la PC le pide. */
@Composable
fun PcLinkScreen(
    companyId: String,
    accountId: String,
    accountName: String,
    attachments: AttachmentStore,
    receiptCloud: ReceiptCloud,
    callFunction: suspend (String, Map<String, Any>) -> CloudResult<Map<*, *>>,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = Rutacash.colors

    var message by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Un QR de inicio de sesión esperando que confirmes quién entra.
    var loginId by remember { mutableStateOf<String?>(null) }

    // El pedido en curso: lo que la PC le está reclamando a este celular.
    var pending by remember { mutableStateOf<PhoneRequest?>(null) }
    // Si el lector en vivo no está, el DNI va por foto.
    var dniPhoto by remember { mutableStateOf(false) }
    // Las sesiones web de esta cuenta, en vivo.
    var sessions by remember { mutableStateOf<List<WebSession>>(emptyList()) }
    // Keyed on company and account, so switching either one registers a new listener and drops the
    // old one.
    DisposableEffect(companyId, accountId) {
        val registration = FirebaseFirestore.getInstance()
            .collection("empresas").document(companyId)
            .collection("cuentas").document(accountId)
            .collection("sesionesWeb")
            .orderBy("creada", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error == null && snapshot != null) {
                    UsageMeter.read(snapshot)
                    sessions = snapshot.documents.map { document ->
                        WebSession(
                            id = document.id,
                            device = document.getString("equipo").orEmpty()
                                .ifBlank { "Una PC" },
                            createdMillis = document.getTimestamp("creada")
                                ?.toDate()?.time ?: 0L,
                            support = document.getBoolean("soporte") == true,
                            expiresMillis = document.getLong("vence") ?: 0L,
                        )
                    }
                }
            }
        // Removing the registration stops updates once the screen leaves composition.
        onDispose { registration.remove() }
    }

    /** Deja libre el celular para el siguiente pedido de la PC. */
    fun finished(text: String) {
        // Clearing pending together with busy removes the receipt panel and the DNI retry button
        // in the same step.
        busy = false
        pending = null
        message = text
    }

    /** Lee un DNI con el lector en vivo y se lo manda a la PC. */
    fun scanDni(request: PhoneRequest) {
        DniLiveScanner.scan(context) { result ->
            when (result) {
                is DniLiveResult.Read -> {
                    // Busy is set only once a DNI was actually read, so cancelling the reader
                    // never locks the screen.
                    busy = true
                    scope.launch {
                        val ok = PcRequestSender.sendDni(request, result.id)
                        finished(
                            if (ok) "Listo, ya está en la PC."
                            else "No se pudo mandar: revisá la señal y probá de nuevo.",
                        )
                    }
                }
                // Pending is kept, so the "Leer el DNI otra vez" button stays available to retry.
                DniLiveResult.NotADni ->
                    message = "Ese código no es de un DNI. Probá de nuevo."
                // Cancelling changes nothing: the request stays pending and busy stays false.
                DniLiveResult.Cancelled -> Unit
                // Sin lector en vivo: se puede igual, con una foto.
                DniLiveResult.Unavailable -> dniPhoto = true
            }
        }
    }

    /** Lee el QR de la PC: o es de inicio de sesión, o es un pedido de la PC. */
    fun scan() {
        message = null
        scanQrCode(context) { code ->
            when (val qr = PcLink.parse(code)) {
                is PcQr.Login -> loginId = qr.id
                is PcQr.Request -> {
                    busy = true
                    message = null
                    scope.launch {
                        val snapshot = try {
                            FirebaseFirestore.getInstance()
                                .collection("empresas").document(qr.companyId)
                                .collection("pedidosCelular").document(qr.requestId)
                                .getReading().get().await()
                        } catch (_: Throwable) {
                            null
                        }
                        // Busy is cleared before the checks so every outcome leaves the scan
                        // button usable again. Only a successful DNI read sets it back.
                        busy = false
                        when {
                            // A null snapshot means the read threw, for example with no signal; it
                            // is reported the same way as a failed send.
                            snapshot == null ->
                                message = "No se pudo mandar: revisá la señal y probá de nuevo."
                            !snapshot.exists() ->
                                message = "Ese pedido ya no existe. Pedilo de nuevo en la PC."
                            // A request made for another account is refused here, before it can
                            // become the pending request.
                            snapshot.getString("cuenta") != accountId ->
                                message = "Ese pedido es de otra cuenta."
                            // Only a request still in "ESPERANDO" is taken; any other state means
                            // the PC already got an answer or gave up, so it must be asked for
                            // again.
                            snapshot.getString("estado") != "ESPERANDO" ->
                                message = "Ese pedido ya se usó. Pedilo de nuevo en la PC."
                            else -> {
                                // A missing "tipo" or "viaje" becomes empty. An empty kind matches
                                // neither the receipt panel nor the DNI retry, so nothing is
                                // offered for it.
                                val request = PhoneRequest(
                                    companyId = qr.companyId,
                                    requestId = qr.requestId,
                                    kind = snapshot.getString("tipo").orEmpty(),
                                    viaje = snapshot.getString("viaje").orEmpty(),
                                )
                                // Pending is set before the DNI scanner opens because the photo
                                // fallback reads `pending`, not the request passed to `scanDni`.
                                pending = request
                                // El DNI tiene un lector listo: se abre solo.
                                if (request.kind == "DNI") {
                                    scanDni(request)
                                }
                            }
                        }
                    }
                }
                // A null code comes from a cancel, a failure or a missing scanner, and shows no
                // message. Only a real code that isn't recognised gets one.
                PcQr.Unknown -> if (code != null) {
                    message = "Ese código no es de RutaCash."
                }
            }
        }
    }

    // Turning off the platform width lets the screen fill the whole window instead of a narrow
    // dialog.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(colors.background)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                "Entrar en la PC",
                color = colors.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RutacashFonts.display,
            )
            Text(
                "En la PC abrí la web de RutaCash y leé con el celular el código que aparece. " +
                    "Sirve también cuando la PC te pide un DNI o la foto de un comprobante.",
                color = colors.inkSoft,
                fontSize = 14.sp,
            )

            // Disabled while busy so a second scan can't start while a request is still being
            // checked or sent.
            PrimaryActionButton(
                text = if (busy) "Esperá…" else "Leer el código de la PC",
                onClick = ::scan,
                enabled = !busy,
            )

            message?.let { text ->
                Text(
                    text,
                    color = colors.accent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // La PC pide la foto de un comprobante.
            pending?.takeIf { it.kind == "COMPROBANTE" }?.let { request ->
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(colors.surface)
                            .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        "La PC pide la foto del comprobante",
                        color = colors.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    ReceiptPicker(
                        hasReceipt = false,
                        onReceiptPicked = { bytes ->
                            busy = true
                            scope.launch {
                                val error =
                                    PcRequestSender.sendReceipt(
                                        request = request,
                                        companyId = companyId,
                                        accountId = accountId,
                                        rawBytes = bytes,
                                        store = attachments,
                                        cloud = receiptCloud,
                                    )
                                // `sendReceipt` returns null on success and the text to show
                                // otherwise.
                                if (error == null) {
                                    finished("Listo, ya está en la PC.")
                                } else {
                                    // On an error the request stays pending, so the user can pick
                                    // the photo again without scanning the PC code.
                                    busy = false
                                    message = error
                                }
                            }
                        },
                        onReceiptCleared = {},
                    )
                }
            }

            // La PC pide un DNI: se puede volver a leer.
            pending?.takeIf { it.kind == "DNI" }?.let { request ->
                SecondaryActionButton(
                    text = "Leer el DNI otra vez",
                    onClick = { scanDni(request) },
                    enabled = !busy,
                )
            }

            // Las sesiones web abiertas de esta cuenta.
            Text(
                "PCS CONECTADAS",
                color = colors.inkSoft,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
            if (sessions.isEmpty()) {
                Text(
                    "Ninguna. Cuando entres en una PC con el código, aparece acá.",
                    color = colors.inkSoft,
                    fontSize = 14.sp,
                )
            }
            sessions.forEach { session ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (session.support) colors.warning.copy(alpha = 0.14f)
                                else colors.surface,
                            )
                            .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        if (session.support) {
                            // Las sesiones de soporte muestran cuándo se cierran.
                            Text(
                                supportText(session.expiresMillis),
                                color = colors.warning,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        } else {
                            Text(
                                session.device,
                                color = colors.ink,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        if (session.createdMillis > 0) {
                            Text(
                                "Desde ${dateText(session.createdMillis)}",
                                color = colors.inkSoft,
                                fontSize = 12.sp,
                            )
                        }
                    }
                    // Closing a session doesn't look at busy; its result only goes to the message
                    // line.
                    OutlinedButton(
                        onClick = {
                            scope.launch { closeSession(callFunction, session, onDone = { message = it }) }
                        },
                        shape = RutacashShapes.button,
                    ) { Text("Cerrar") }
                }
            }

            SecondaryActionButton(
                text = "Volver",
                onClick = onClose,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // El QR del celular: no entra nadie sin que vos confirmes.
    loginId?.let { id ->
        AlertDialog(
            onDismissRequest = { loginId = null },
            title = { Text("Entrar en la PC") },
            text = {
                Text("¿Entrar en la PC como ${accountName.ifBlank { "esta cuenta" }}?")
            },
            confirmButton = {
                Button(
                    onClick = {
                        loginId = null
                        busy = true
                        scope.launch { sendLogin(callFunction, id, onDone = { finished(it) }) }
                    },
                    shape = RutacashShapes.button,
                ) { Text("Entrar") }
            },
            dismissButton = {
                OutlinedButton(onClick = { loginId = null }, shape = RutacashShapes.button) {
                    Text("Cancelar")
                }
            },
        )
    }

    // Si el lector en vivo no está, el DNI va por foto.
    if (dniPhoto) {
        // The request is captured when the dialog is shown. If nothing is pending, the photo is
        // read but nothing is sent and no message appears.
        val request = pending
        DniPhotoDialog(
            { dniPhoto = false },
            "El lector en vivo no está disponible: sacale una foto al código del DNI.",
        ) { id ->
            dniPhoto = false
            if (request != null) {
                busy = true
                scope.launch {
                    val ok = PcRequestSender.sendDni(request, id)
                    finished(
                        if (ok) "Listo, ya está en la PC."
                        else "No se pudo mandar: revisá la señal y probá de nuevo.",
                    )
                }
            }
        }
    }
}

/**
 * `expiresMillis` is epoch milliseconds. Zero or less means no known expiry. Otherwise the time is
 * shown as 24-hour HH:mm in the device time zone, e.g. "se cierra a las 18:05".
 */
fun supportText(expiresMillis: Long): String {
    if (expiresMillis > 0L) {
        return "Soporte de Rutacash · se cierra a las " +
            SimpleDateFormat("HH:mm", Locale.forLanguageTag("es-AR")).format(Date(expiresMillis))
    }
    return "Soporte de Rutacash"
}

/**
 * Formats in the device time zone, e.g. "03/07/2025 09:30".
 */
private fun dateText(millis: Long): String =
    SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.forLanguageTag("es-AR")).format(Date(millis))

/**
 * `onResult` gets the raw QR text, or null when the scanner can't be created, is cancelled or
 * fails. Only one of the task listeners fires, so it is called once per scan.
 */
private fun scanQrCode(
    context: Context,
    onResult: (String?) -> Unit,
) {
    val options =
        GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    val scanner =
        runCatching { GmsBarcodeScanning.getClient(context, options) }.getOrNull()
    if (scanner == null) {
        onResult(null)
        return
    }
    scanner.startScan()
        .addOnSuccessListener { barcode -> onResult(barcode.rawValue) }
        // Cancelar no es un error: no entra nadie y listo.
        .addOnCanceledListener { onResult(null) }
        .addOnFailureListener { onResult(null) }
}
