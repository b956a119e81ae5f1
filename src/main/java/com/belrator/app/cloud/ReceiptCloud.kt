package com.belrator.app.cloud

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptImagePolicy
import com.belrator.app.attachments.ReceiptSync
import com.belrator.app.attachments.ReceiptUpload
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

/**
 * Entrega los comprobantes por Firebase Storage.
 *
 * El REGISTRO de idempotencia ([done]) se mantiene por compañía. La copia local NO se borra
 * aunque el comprobante ya se haya entregado.
 */
class ReceiptCloud(
  private val store: AttachmentStore,
  private val log: ReceiptSyncLog,
  private val storage: FirebaseStorage = FirebaseStorage.getInstance()
) {
  /** IDs de comprobantes que ya viajaron a la nube en esta compañía. */
  fun done(companyId: String) = log.ids(companyId)

  /**
   * Sube el comprobante a la nube. `true` = quedó subido y registrado. Si el archivo local ya no
   * existe, `false`.
   */
  suspend fun upload(companyId: String, accountId: String, item: ReceiptUpload): Boolean {
    // A missing local file returns false before any network call, and nothing is logged.
    val bytes = withContext(Dispatchers.IO) { store.read(item.receiptId) } ?: return false
    // Only the uploaded copy is shrunk; the local file keeps its original bytes.
    val bytesUpload = shrinkIfHeavy(bytes)
    val ref = storage.reference.child(ReceiptSync.pathOf(companyId, item.tripId, item.receiptId))
    val metadata = StorageMetadata.Builder()
      .setContentType("image/jpeg")
      .setCustomMetadata("autor", accountId) // auditoría: quién subió
      .build()
    // putBytes puede fallar aunque el archivo sí haya quedado en el servidor. Por eso el éxito
    // también se verifica pidiendo la metadata del objeto: si está, el comprobante ya llegó.
    val subido = runCatching { ref.putBytes(bytesUpload, metadata).await() }.isSuccess ||
      runCatching { ref.metadata.await() }.isSuccess
    // On failure the id stays out of the log, so done() will not list it.
    if (!subido) return false
    log.add(companyId, item.receiptId)
    return true
  }

  /**
   * Baja el comprobante de la nube y lo guarda local para que la pantalla del viaje lo pinte
   * desde el aparato. `null` = no se pudo bajar.
   */
  suspend fun fetch(companyId: String, tripId: String, receiptId: String): ByteArray? {
    // Any failure yields null, including an object larger than MAX_DOWNLOAD_BYTES, which getBytes
    // rejects.
    val bytes = runCatching {
      storage.reference.child(ReceiptSync.pathOf(companyId, tripId, receiptId))
        .getBytes(MAX_DOWNLOAD_BYTES).await()
    }.getOrNull() ?: return null
    withContext(Dispatchers.IO) { store.saveAs(receiptId, bytes) }
    log.add(companyId, receiptId) // ya está en la nube: que no lo suba al subir la foto
    return bytes
  }

  /** Encoge la imagen antes de subirla si pesa demasiado. */
  private fun shrinkIfHeavy(bytes: ByteArray): ByteArray {
    // Small images are uploaded byte for byte, in their original format.
    if (!ReceiptImagePolicy.needsShrink(bytes.size)) return bytes
    // Bytes that BitmapFactory cannot decode are uploaded unchanged.
    val original = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return bytes
    val (ancho, alto) = ReceiptImagePolicy.scaledSize(original.width, original.height)
    // Even when no scaling is needed, the image is still recompressed as JPEG at quality 60.
    val achicada = if (ancho == original.width && alto == original.height) original
      else Bitmap.createScaledBitmap(original, ancho, alto, true)
    return ByteArrayOutputStream().use { salida ->
      achicada.compress(Bitmap.CompressFormat.JPEG, ReceiptImagePolicy.JPEG_QUALITY, salida)
      salida.toByteArray()
    }
  }

  /**
   * MAX_DOWNLOAD_BYTES is 1024 × 1024 = 1,048,576 bytes (1 MiB).
   */
  private companion object {
    /** Cota de descarga, para que un objeto enorme no nos vacíe la memoria. */
    const val MAX_DOWNLOAD_BYTES = 1024L * 1024
  }
}
