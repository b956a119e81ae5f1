package com.belrator.app.attachments

/** Una línea del respaldo: el comprobante a incluir y la leyenda de su nombre. */
data class ReceiptExportItem(
    val receiptId: String,
    /** Nombre del archivo dentro del ZIP, sin extensión. */
    val fileName: String,
    /** Lo que va en el índice junto al nombre. */
    val description: String,
)
