package com.belrator.app.pc

import com.google.firebase.firestore.FirebaseFirestore
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.attachments.ReceiptUpload
import com.belrator.app.cloud.ReceiptCloud
import com.belrator.app.cloud.writing
import com.belrator.app.seatmap.dni.ScannedId
import kotlinx.coroutines.tasks.await

/**
 * Envía al celular lo que se cargó en el PC, marcando el pedido como LISTO en
 * empresas/{companyId}/pedidosCelular/{id} de Firestore.
 */
object PcRequestSender {

    /**
     * The path uses target.companyId, not the companyId argument that sendReceipt passes to
     * ReceiptCloud.
     */
    private fun ref(target: PhoneRequest) = FirebaseFirestore.getInstance()
        .collection("empresas").document(target.companyId)
        .collection("pedidosCelular").document(target.id)

    /** Manda los datos leídos del DNI del pasajero. true si la escritura terminó bien. */
    suspend fun sendDni(target: PhoneRequest, id: ScannedId): Boolean = runCatching {
        // Unlike set, update fails when the request document no longer exists; runCatching turns
        // that into false.
        ref(target).writing.update(
            mapOf(
                "estado" to "LISTO",
                "documento" to id.documentNumber,
                "apellido" to id.lastName,
                "nombre" to id.firstName,
            )
        ).await()
    }.isSuccess

    /**
     * Manda una foto de comprobante. Primero la guarda y la pasa a [ReceiptCloud]; recién
     * cuando eso sale bien escribe el pedido LISTO apuntando a su archivo local.
     *
     * @return null si OK; si no, un mensaje corto para mostrarle al cobrador.
     */
    suspend fun sendReceipt(
        target: PhoneRequest,
        companyId: String,
        accountId: String,
        bytes: ByteArray,
        attachments: AttachmentStore,
        receiptCloud: ReceiptCloud,
    ): String? {
        val fileName = attachments.save(bytes)
            ?: return "No se pudo guardar la foto en el celular. Probá de nuevo."
        // This runs only after save returned a file name, so the upload never names a missing
        // file.
        val enqueued = receiptCloud.upload(companyId, accountId, ReceiptUpload(target.tripId, fileName))
        if (!enqueued) return "No se pudo mandar: revisá la señal y probá de nuevo."
        val sent = runCatching {
            // If this fails, the upload is already enqueued and the caller only gets the error
            // message.
            ref(target).writing.update(mapOf("estado" to "LISTO", "comprobante" to fileName)).await()
        }.isSuccess
        return if (sent) null else "No se pudo mandar: revisá la señal y probá de nuevo."
    }
}
