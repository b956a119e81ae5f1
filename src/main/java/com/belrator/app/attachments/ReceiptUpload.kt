package com.belrator.app.attachments

/** Un comprobante que hay que subir a la nube (sync de nube). */
data class ReceiptUpload(val tripId: String, val receiptId: String)
