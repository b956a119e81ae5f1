package com.belrator.app.attachments

import com.belrator.app.trips.Trip
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Empaquetado de la descarga de los comprobantes de un viaje: un ZIP con la
 * foto (ya descifrada) de cada comprobante y un índice CSV que cruza el
 * nombre del archivo contra el movimiento al que pertenece.
 */
object ReceiptExport {
    const val INDEX_NAME = "indice.csv"

    /** Nombre sugerido para el archivo descargado. */
    fun fileNameFor(trip: Trip): String {
        // For example, "Mar del Plata" to "Córdoba" gives "mar-del-plata-córdoba". Runs of '-'
        // collapse, and an empty result becomes "viaje".
        val tramo = "${trip.origin}-${trip.destination}"
            .lowercase()
            .map { char -> if (char.isLetterOrDigit() || char == '-') char else '-' }
            .joinToString("")
            .replace(Regex("-+"), "-")
            .trim('-')
            .ifBlank { "viaje" }
        // Slashes in the date become '-' so the name has no path separator.
        return "comprobantes-$tramo-${trip.date.replace('/', '-')}.zip"
    }

    /**
     * Escribe el ZIP de [items] en [out]. Cada comprobante sin foto disponible
     * NO aborta el respaldo: se reporta como faltante en el resultado y se
     * incluye el resto. El índice solo lista los comprobantes incluidos.
     */
    fun writeTo(
        out: OutputStream,
        trip: Trip,
        items: List<ReceiptExportItem>,
        store: AttachmentStore,
    ): ReceiptExportResult {
        val incluidos = mutableListOf<String>()
        val faltantes = mutableListOf<String>()
        // Closing the ZIP also closes [out].
        ZipOutputStream(out).use { zip ->
            items.forEach { item ->
                val bytes = store.read(item.receiptId)
                if (bytes == null || bytes.isEmpty()) {
                    faltantes += item.receiptId
                    return@forEach
                }
                // fileName must be unique across items. ZipOutputStream throws on a duplicate
                // entry name, and that exception propagates.
                zip.putNextEntry(ZipEntry("${item.fileName}.jpg"))
                zip.write(bytes)
                zip.closeEntry()
                incluidos += item.receiptId
            }
            // The index is written last so it lists only the photos actually added.
            zip.putNextEntry(ZipEntry(INDEX_NAME))
            zip.write(index(trip, items.filter { it.receiptId in incluidos }).toByteArray(Charsets.UTF_8))
            zip.closeEntry()
        }
        return ReceiptExportResult(incluidos, faltantes)
    }

    private fun index(trip: Trip, items: List<ReceiptExportItem>): String = buildString {
        // The BOM lets spreadsheet programs read the ';'-separated file as UTF-8.
        append('\uFEFF')
        appendLine("\"Viaje\";\"${trip.origin.replace("\"", "\"\"")} - ${trip.destination.replace("\"", "\"\"")}\"")
        appendLine("\"Fecha\";\"${trip.date.replace("\"", "\"\"")}\"")
        appendLine("\"Interno\";\"${trip.internalNumber.replace("\"", "\"\"")}\"")
        appendLine()
        appendLine("\"Archivo\";\"Movimiento\"")
        items.forEach { item ->
            appendLine("\"${item.fileName}.jpg\";\"${item.description.replace("\"", "\"\"")}\"")
        }
    }
}
