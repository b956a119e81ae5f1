/*
 * Turns release denials, receipt counts and byte sizes into Spanish text for the user; the wait
 * period in the TOO_SOON message comes from ReceiptRetention.
 */
package com.belrator.app.attachments

object ReceiptRetentionMessages {
    /** Por qué no se puede liberar ahora. */
    fun text(denial: ReceiptReleaseDenial): String = when (denial) {
        ReceiptReleaseDenial.NOT_AUTHORIZED ->
            "Sólo el Gerente o un Administrador pueden sacar comprobantes del teléfono."
        ReceiptReleaseDenial.NOT_APPROVED ->
            "El viaje todavía no está aprobado: hasta que la rendición cierre, el comprobante es la prueba que hay que mirar."
        // The day count is read from MIN_DAYS_AFTER_APPROVAL, so changing the wait period updates
        // this text too.
        ReceiptReleaseDenial.TOO_SOON ->
            "Se pueden liberar ${ReceiptRetention.MIN_DAYS_AFTER_APPROVAL} días después de aprobado el viaje."
        ReceiptReleaseDenial.NOTHING_TO_RELEASE ->
            "Este viaje no tiene comprobantes guardados en el teléfono."
        // ReceiptRetention.release returns this denial when nothing was exported and also when
        // every delete failed, so in both cases no file left the phone.
        ReceiptReleaseDenial.EXPORT_FAILED ->
            "No se pudo terminar de guardar el archivo, así que no se borró ningún comprobante."
    }

    /**
     * Only a count of exactly 1 is singular; 0 gives "0 comprobantes en el teléfono".
     */
    fun inPhone(count: Int): String =
        if (count == 1) "1 comprobante en el teléfono" else "$count comprobantes en el teléfono"

    /** Tamaño legible en KB o MB. */
    fun size(bytes: Long): String =
        if (bytes >= 1024 * 1024) "${bytes / (1024 * 1024)} MB"
        else if (bytes >= 1024) "${bytes / 1024} KB" else "$bytes bytes"
}
