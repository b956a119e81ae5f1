/*
 * Lets a user attach a receipt photo from the camera or gallery, and shows stored receipts inline
 * or in a zoomable full-screen dialog. ReceiptPicker hands the chosen Uri to a LaunchedEffect. The
 * effect decodes it off the main thread with readReceiptImage (bounds read, sampled decode, EXIF
 * rotation and size cap through upright), then compresses it into JPEG bytes for the caller.
 * ReceiptViewer reads bytes from the AttachmentStore when it is opened and, if they are absent,
 * asks LocalReceiptFetcher using tripId. Sizes and quality come from ReceiptImagePolicy, and the
 * camera writes into one fixed cache file that the effect deletes after every read.
 */
package com.belrator.app.attachments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.belrator.app.cloud.LocalReceiptFetcher
import com.belrator.app.ui.theme.Rutacash
import com.belrator.app.ui.theme.RutacashShapes
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Elige el comprobante desde la cámara o la galería, lo reduce y entrega los
 * bytes JPEG a `onReceiptPicked`.
 */
@Composable
fun ReceiptPicker(
    hasReceipt: Boolean,
    onReceiptPicked: (ByteArray) -> Unit,
    onReceiptCleared: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = Rutacash.colors.accent
) {
    val context = LocalContext.current
    // sourceImage is a one-shot request: a launcher callback sets it, and the effect consumes it
    // and resets it to null. A second shot to the same camera Uri therefore goes null to
    // pendingUri, changes the key and restarts the effect.
    var sourceImage by remember { mutableStateOf<Uri?>(null) }
    // failed only drives the error text, and preview holds the bitmap shown after a successful
    // pick.
    var failed by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<Bitmap?>(null) }

    // Destino fijo para la foto de la cámara; se borra después de leerla.
    val pendingFile = remember { newReceiptFile(context) }
    // getUriForFile throws if the authority has no matching FileProvider or the cache path is not
    // exposed by it, so this runs once per composition through remember.
    val pendingUri = remember {
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pendingFile)
    }
    // The effect reads the newest callback through this state, so a caller passing a fresh lambda
    // on recomposition does not restart or cancel an in-flight decode.
    val latestOnReceiptPicked by rememberUpdatedState(onReceiptPicked)

    // Lee la imagen elegida, la comprime y la entrega.
    LaunchedEffect(sourceImage) {
        val uri = sourceImage ?: return@LaunchedEffect
        // Decoding runs on the IO dispatcher, and a null bitmap means the source could not be
        // opened or decoded.
        val bitmap = withContext(Dispatchers.IO) { readReceiptImage(context, uri) }
        // The delete runs for gallery picks too, which is harmless there because the camera file
        // is already consumed or absent.
        runCatching { pendingFile.delete() }
        if (bitmap == null) {
            failed = true
        } else {
            failed = false
            preview = bitmap
            // The preview is set before compression, so the image appears while the JPEG bytes are
            // still being produced on the Default dispatcher.
            latestOnReceiptPicked(withContext(Dispatchers.Default) { compress(bitmap) })
        }
        // Clearing the request here lets the same Uri trigger the effect again later.
        sourceImage = null
    }

    // TakePicture reports false on cancel, and then no request is made.
    val takePictureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) sourceImage = pendingUri
    }
    val pickFromGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { chosen ->
        if (chosen != null) sourceImage = chosen
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            OutlinedButton(onClick = { takePictureLauncher.launch(pendingUri) }, modifier = Modifier.weight(1f), shape = RutacashShapes.button) { CameraActionIcon(); Spacer(Modifier.width(6.dp)); Text("Foto") }
            OutlinedButton(onClick = { pickFromGalleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, modifier = Modifier.weight(1f), shape = RutacashShapes.button) { GalleryActionIcon(); Spacer(Modifier.width(6.dp)); Text("Galería") }
        }

        if (failed) Text("No se pudo leer la foto. Probá de nuevo.", color = accent, fontSize = 12.sp)

        preview?.let { bitmap ->
            Image(bitmap.asImageBitmap(), contentDescription = "Comprobante elegido", modifier = Modifier.fillMaxWidth().heightIn(max = 180.dp), contentScale = ContentScale.Fit)
        }

        // The attached row shows either when the caller already holds a receipt or when a local
        // preview exists. Quitar clears local state first, and the row only disappears once the
        // caller also reports hasReceipt false.
        if (hasReceipt || preview != null) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                Text("Comprobante adjunto", color = accent, fontSize = 12.sp)
                OutlinedButton(onClick = { preview = null; failed = false; onReceiptCleared() }, shape = RutacashShapes.button) { CloseReceiptIcon(); Spacer(Modifier.width(6.dp)); Text("Quitar") }
            }
        }
    }
}

/**
 * Muestra un comprobante ya guardado. Primero mira el AttachmentStore local;
 * si no está ahí y hay `fetcher` y `tripId`, intenta bajarlo de la nube.
 */
@Composable
fun ReceiptViewer(
    receiptId: String,
    attachments: AttachmentStore,
    modifier: Modifier = Modifier,
    accent: Color = Rutacash.colors.accent,
    tripId: String = ""
) {
    // All viewer state is keyed on receiptId, so showing another receipt starts collapsed, without
    // a preview and without stale flags.
    var expanded by remember(receiptId) { mutableStateOf(false) }
    var preview by remember(receiptId) { mutableStateOf<Bitmap?>(null) }
    var missing by remember(receiptId) { mutableStateOf(false) }
    var loading by remember(receiptId) { mutableStateOf(false) }
    var fullScreen by remember(receiptId) { mutableStateOf(false) }
    val fetcher = LocalReceiptFetcher.current
    val scope = rememberCoroutineScope()

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Loading happens only on the opening press, and every reopen reads again. Closing just
        // flips expanded and keeps the last preview.
        OutlinedButton(onClick = {
            if (!expanded) {
                val local = attachments.read(receiptId)
                if (local != null) {
                    // decodeByteArray returns null for bytes that are not a decodable image, which
                    // turns into the missing message.
                    preview = BitmapFactory.decodeByteArray(local, 0, local.size)
                    missing = preview == null
                } else if (fetcher != null && tripId.isNotBlank()) {
                    // La foto no está en este teléfono: la bajamos del respaldo de la nube.
                    loading = true; missing = false
                    // The fetch runs in the composition scope, and loading stays true until it
                    // returns. A null result means the cloud copy is unavailable.
                    scope.launch {
                        val bytes = fetcher.fetch(tripId, receiptId)
                        loading = false
                        preview = if (bytes != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
                        missing = preview == null
                    }
                } else missing = true
            }
            expanded = !expanded
        }, shape = RutacashShapes.button) { Text(if (expanded) "Ocultar comprobante" else "Ver comprobante", fontSize = 12.sp) }

        if (expanded) {
            preview?.let { bitmap ->
                // Tocar la imagen la abre a pantalla completa, con zoom.
                Image(bitmap.asImageBitmap(), contentDescription = "Comprobante", modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp).clickable(onClickLabel = "Ver el comprobante en grande") { fullScreen = true }, contentScale = ContentScale.Fit)
                Text("Tocá la foto para verla en grande", color = Rutacash.colors.inkSoft, fontSize = 12.sp)
                if (fullScreen) ReceiptFullScreen(bitmap) { fullScreen = false }
            }
            if (loading) Text("Bajando el comprobante…", color = accent, fontSize = 12.sp)
            // The wording depends on whether a cloud lookup was possible: with a fetcher and a
            // trip id it points to the upload, otherwise to a local deletion.
            if (missing) Text(
                if (fetcher != null && tripId.isNotBlank())
                    "El comprobante todavía no se subió desde el celular que lo sacó, o ya se borró de la nube."
                else "El comprobante no se pudo abrir. Puede haberse borrado del teléfono.",
                color = accent, fontSize = 12.sp
            )
        }
    }
}

/** Comprobante a pantalla completa, con zoom. */
@Composable
private fun ReceiptFullScreen(bitmap: Bitmap, onClose: () -> Unit) {
    // Ocupa toda la pantalla en lugar del ancho por defecto del diálogo.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The zoom state lives inside the dialog, so each opening starts unzoomed. ReceiptZoom
        // carries scale, x and y, as read by the graphics layer below.
        var zoom by remember { mutableStateOf(ReceiptZoom.NONE) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(bitmap) {
                    // A double tap resets both the scale and the pan at once.
                    detectTapGestures(onDoubleTap = { zoom = ReceiptZoom.NONE })
                }
                .pointerInput(bitmap) {
                    // Zoom multiplies across gestures: two pinches of 1.5 give a scale of 2.25.
                    // Pan accumulates in pixels, both held inside the photo by ReceiptZoom.clamp.
                    detectTransformGestures { _, pan, gestureZoom, _ ->
                        zoom = ReceiptZoom.clamp(zoom, gestureZoom, pan.x, pan.y, bitmap.width, bitmap.height, size.width, size.height)
                    }
                }
        ) {
            // graphicsLayer transforms only the drawing, so the Image keeps its full-size layout
            // and the gesture box passes its own size to clamp.
            Image(
                bitmap.asImageBitmap(),
                contentDescription = "Comprobante en grande",
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        scaleX = zoom.scale
                        scaleY = zoom.scale
                        translationX = zoom.x
                        translationY = zoom.y
                    },
                contentScale = ContentScale.Fit
            )
            // The button is declared after the Image, so it is drawn above it and stays reachable
            // at any zoom.
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
                    .background(Color.Black.copy(alpha = 0.55f), shape = CircleShape)
            ) { CloseReceiptIcon(tint = Color.White) }
        }
    }
}

/**
 * The camera and gallery icons pass a null description because the button text next to them
 * already labels the action.
 */
@Composable
private fun CameraActionIcon() = Icon(Icons.Filled.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp))

@Composable
private fun GalleryActionIcon() = Icon(Icons.Filled.PhotoLibrary, contentDescription = null, modifier = Modifier.size(18.dp))

@Composable
private fun CloseReceiptIcon(tint: Color = LocalContentColor.current) =
    Icon(Icons.Filled.Close, contentDescription = "Cerrar", modifier = Modifier.size(18.dp), tint = tint)

/**
 * The same path comes back on every call, so a new camera shot overwrites the previous pending
 * photo.
 */
private fun newReceiptFile(context: Context): File {
    val dir = File(context.cacheDir, "comprobantes").apply { if (!exists()) mkdirs() }
    return File(dir, "comprobante.jpg")
}

/**
 * Decodifica la imagen leyendo primero sus límites y reduciéndola con
 * inSampleSize; después aplica la orientación EXIF y acota el tamaño según
 * ReceiptImagePolicy. Devuelve null si no se pudo abrir o decodificar.
 */
internal fun readReceiptImage(context: Context, uri: Uri): Bitmap? {
    // Three separate streams are opened because each read (bounds, pixels, EXIF) consumes its
    // stream from the start.
    return try {
        val resolver = context.contentResolver
        // 1) Leer SOLO los límites, sin decodificar el bitmap.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds the decode allocates no pixels and only fills outWidth and
        // outHeight. If the stream cannot be opened, they stay non-positive and the next line
        // returns null.
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null // no es imagen o está corrupto
        // 2) Decodificar ya reducido.
        val decodeOptions = BitmapFactory.Options().apply {
            // The decoder uses this factor to shrink each side. For example, 4 turns a 4000×3000
            // photo into about 1000×750 before any further scaling.
            inSampleSize = ReceiptImagePolicy.sampleSizeFor(bounds.outWidth, bounds.outHeight)
        }
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOptions) }
        // A missing or unreadable EXIF block, or a stream that cannot be reopened, falls back to
        // no rotation instead of failing the whole read.
        val rotation = resolver.openInputStream(uri)?.use { stream ->
            runCatching {
                ReceiptImagePolicy.rotationDegrees(
                    ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                )
            }.getOrDefault(0)
        } ?: 0
        // A null pixel decode yields null here, which the picker shows as a read failure.
        decoded?.upright(rotation)
    } catch (_: Exception) {
        null // no se pudo leer la imagen
    } catch (_: OutOfMemoryError) {
        null
    }
}

/** Aplica la rotación EXIF y acota el tamaño, devolviendo un bitmap ya "derecho". */
private fun Bitmap.upright(rotation: Int): Bitmap {
    // Escala al tope del lado mayor (ReceiptImagePolicy).
    val (targetW, targetH) = ReceiptImagePolicy.scaledSize(width, height)
    // Scale is added first and rotation second, and createBitmap sizes the result from the
    // transformed bounds. For example, a target of 800×600 with rotation 90 gives a 600×800
    // bitmap.
    val matrix = Matrix().apply {
        if (targetW != width || targetH != height) {
            postScale(targetW.toFloat() / width, targetH.toFloat() / height)
        }
        if (rotation != 0) postRotate(rotation.toFloat())
    }
    // When no scaling or rotation is needed, the same instance is returned and no copy is made.
    if (matrix.isIdentity) return this
    // Filtering is on so that downscaling smooths the pixels instead of dropping them.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * The JPEG quality comes from ReceiptImagePolicy, and closing a ByteArrayOutputStream does nothing
 * to the bytes already collected.
 */
internal fun compress(bitmap: Bitmap): ByteArray =
    ByteArrayOutputStream().use { out ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, ReceiptImagePolicy.JPEG_QUALITY, out)
        out.toByteArray()
    }
