/*
 * Shows a dialog that reads an ID document from a photo of its back, taken with the camera into a
 * fixed cache file or picked from the gallery. Both launchers only set the `photo` state. A
 * LaunchedEffect keyed on that state decodes a small preview, scans for a PDF417 code, deletes the
 * cache file, and then either hands the parsed ScannedId to onScanned or sets `failed`. Each
 * button clears preview, failed and photo before launching, so that every new result changes the
 * key and restarts the effect.
 */
package com.belrator.app.seatmap.dni

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.belrator.app.ui.theme.RutacashShapes
import java.io.File
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Lee el documento desde una foto del dorso, sacada con la cámara o elegida de
 * la galería. La cámara guarda la foto en un archivo dentro de la caché de la app.
 */
@Composable
fun DniPhotoDialog(
    onDismiss: () -> Unit,
    notice: String? = null,
    onScanned: (ScannedId) -> Unit,
) {
    // The context is used for the cache directory, the FileProvider uri, ML Kit's file loading and
    // the content resolver.
    val context = LocalContext.current
    // `photo` is the key of the reading effect, and null means there is nothing to read.
    var photo by remember { mutableStateOf<Uri?>(null) }
    var preview by remember { mutableStateOf<Bitmap?>(null) }
    // `reading` is true only while the effect is working on a photo, and it hides the failure
    // text.
    var reading by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }

    // Remembered so every recomposition and every camera shot use the same
    // cache/documentos/dni.jpg file and the same uri.
    val photoFile = remember { newPhotoFile(context) }
    // FileProvider only builds this uri if the authority matches a provider declared for the app
    // and its path configuration covers this cache directory.
    val uri = remember { FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile) }
    // TakePicture reports true only when the camera saved an image to `uri`, so a cancelled shot
    // leaves the state untouched.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) {
        if (it) {
            failed = false
            photo = uri
        }
    }
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) {
        // A cancelled pick returns null. Photo was already cleared, so nothing is read.
        if (it != null) {
            failed = false
            photo = it
        }
    }

    LaunchedEffect(photo) {
        // This returns at first composition and whenever a button has just cleared the photo.
        val current = photo ?: return@LaunchedEffect
        reading = true
        // La miniatura sale de la foto ya achicada, no de la original.
        preview = loadPreview(context, current)
        // This suspends until ML Kit answers, and if `photo` changes meanwhile, the effect is
        // cancelled and started again with the new value.
        val id = readDocument(context, current)
        reading = false
        // The cache file is deleted after each read, whatever the source of the photo, and any
        // exception from the delete is swallowed.
        runCatching { photoFile.delete() }
        if (id != null) {
            onScanned(id)
        } else {
            failed = true
        }
    }

    // Tapping outside the dialog and pressing Cancel both call onDismiss, and a successful scan
    // does not close the dialog by itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        title = { Text("Leer el documento") },
        text = {
            // El contenido se desplaza si no entra en pantalla.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (notice != null) {
                    Text(
                        text = notice,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Text(
                    "Sacá una foto del DORSO del documento, del lado del código de " +
                        "barras ancho. Que entre entero y lo más cerca posible, sin " +
                        "reflejos.",
                    fontSize = 13.sp,
                )
                // The state is copied into a local so the null check smart-casts.
                val bitmap = preview
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "Foto del documento",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(160.dp),
                        contentScale = ContentScale.Fit,
                    )
                }
                // While a read is running, the progress text wins over any earlier failure.
                if (reading) {
                    Text("Leyendo el código…", fontSize = 13.sp)
                } else if (failed) {
                    Text(
                        "No se pudo leer el código. Probá de nuevo más cerca, con " +
                            "buena luz y apoyando el documento sobre algo plano. Si " +
                            "igual no sale, cargá los datos a mano.",
                        fontSize = 13.sp,
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Button(
                        onClick = {
                            preview = null
                            failed = false
                            // La cámara siempre escribe en el mismo archivo: sin esto
                            // la foto nueva no volvería a disparar la lectura.
                            photo = null
                            launcher.launch(uri)
                        },
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button,
                    ) {
                        // The label changes to "Otra foto" once a preview exists.
                        Text(if (preview == null) "Sacar foto" else "Otra foto", fontSize = 13.sp)
                    }
                    // The gallery button resets state the same way as the camera, so picking the
                    // same image twice still triggers a new read.
                    OutlinedButton(
                        onClick = {
                            preview = null
                            failed = false
                            photo = null
                            pickLauncher.launch(
                                PickVisualMediaRequest(
                                    ActivityResultContracts.PickVisualMedia.ImageOnly,
                                )
                            )
                        },
                        modifier = Modifier.weight(1f),
                        shape = RutacashShapes.button,
                    ) {
                        Text("Galería", fontSize = 13.sp)
                    }
                }
            }
        },
    )
}

/**
 * This returns the same path on every call and creates the directory first if it is missing.
 */
private fun newPhotoFile(context: Context): File {
    val dir = File(context.cacheDir, "documentos")
    if (!dir.exists()) dir.mkdirs()
    return File(dir, "dni.jpg")
}

/**
 * Busca en la foto el primer código PDF417 que se pueda interpretar como
 * documento. Ante cualquier error devuelve null.
 */
private suspend fun readDocument(context: Context, uri: Uri): ScannedId? {
    // The scanner only looks for PDF417, so no other barcode format reaches the parser. A new
    // client is built for each call and closed in `finally`.
    val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_PDF417)
            .build()
    )
    return try {
        // If the uri cannot be opened, this throws, and the catch turns that into null.
        val input = InputImage.fromFilePath(context, uri)
        val codes = scanner.process(input).await()
        // The lazy sequence stops at the first barcode that has a raw value and that
        // ArgentineIdBarcode.parse accepts. Later codes are never parsed.
        codes.asSequence()
            .mapNotNull { it.rawValue }
            .mapNotNull { ArgentineIdBarcode.parse(it) }
            .firstOrNull()
    } catch (e: Exception) {
        null
    } finally {
        scanner.close()
    }
}

/**
 * This bridges a Play Services Task to a coroutine: success resumes with the result, and failure
 * resumes by throwing that exception.
 */
private suspend fun <T> Task<T>.await(): T =
    suspendCancellableCoroutine { cont ->
        addOnSuccessListener { cont.resume(it) { _, _, _ -> } }
        addOnFailureListener { cont.resumeWithException(it) }
    }

/**
 * Decodifica la foto achicada a un cuarto por eje, suficiente para la
 * miniatura. Si no se puede leer, devuelve null.
 */
private fun loadPreview(context: Context, uri: Uri): Bitmap? =
    runCatching {
        // `use` closes the stream. With inSampleSize 4, a 4000×3000 photo decodes to 1000×750, a
        // sixteenth of the pixels.
        context.contentResolver.openInputStream(uri).use { input ->
            BitmapFactory.decodeStream(
                input,
                null,
                BitmapFactory.Options().apply { inSampleSize = 4 },
            )
        }
    }.getOrNull()
