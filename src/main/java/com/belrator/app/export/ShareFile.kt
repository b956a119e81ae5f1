package com.belrator.app.export

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlin.io.deleteRecursively
import kotlin.io.writeBytes

/**
 * Comparte un archivo exportado (PDF o CSV) por el FileProvider. Se limpia el
 * directorio antes de escribir.
 */
object ShareFile {

    private const val FOLDER = "exportaciones"
    const val CSV = "text/csv"
    const val PDF = "application/pdf"

    /**
     * Comparte [bytes] como [fileName] con el [mimeType] dado. Si llega
     * [whatsAppNumber], intenta enviarlo derecho a ese chat por WhatsApp y,
     * si no se pudo, cae de nuevo al selector genérico. Devuelve
     * false si algo falló al escribir o compartir.
     */
    fun share(
        context: Context,
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
        title: String,
        whatsAppNumber: String? = null,
    ): Boolean = runCatching {
        val dir = File(context.cacheDir, FOLDER).apply {
            // Earlier exports are deleted, so the folder holds only the file being shared now.
            deleteRecursively()
            mkdirs()
        }
        val file = File(dir, fileName).apply { writeBytes(bytes) }
        // The authority must match the one the FileProvider is declared with.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            // Lets the receiving app read the content URI without any storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Both null and false from sendTo count as not sent, so the generic chooser opens instead.
        val sent = whatsAppNumber?.let { WhatsApp.sendTo(context, intent, it) == true } ?: false
        if (!sent) {
            // NEW_TASK is needed when context is not an Activity.
            context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        true
    }.getOrDefault(false)
}
