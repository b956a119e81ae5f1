package com.belrator.app.attachments

/**
 * POLICY PURA: describe qué archivos locales de comprobante se pueden
 * liberar para un viaje.
 */
data class ReceiptInventory(
    val tripId: String,
    /** Identificadores de los comprobantes con archivo local a liberar. */
    val presentIds: List<String> = emptyList(),
    /** Bytes totales que se librarán. */
    val bytes: Long = 0L,
    /** Registros archivados involucrados. */
    val archived: Int = 0,
) {
    /**
     * Counts present ids only; archived and bytes affect neither count nor hasSomethingToRelease.
     */
    val count: Int get() = presentIds.size

    /** ¿Hay algo para liberar? Con 0 archivos locales no lo hay. */
    val hasSomethingToRelease: Boolean get() = presentIds.isNotEmpty()
}
