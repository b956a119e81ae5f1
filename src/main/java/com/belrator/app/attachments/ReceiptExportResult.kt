package com.belrator.app.attachments

/** Resultado de un "Exportar fotos del viaje". */
data class ReceiptExportResult(
    /** Identificadores con archivo efectivamente escrito/movido. */
    val writtenIds: List<String> = emptyList(),
    /** Identificadores que el viaje referencia pero no hay archivo local.
     *  Se reportan aparte. */
    val missingIds: List<String> = emptyList(),
) {
    /**
     * True when at least one file was written; missing ids alone do not count.
     */
    val wroteSomething: Boolean get() = writtenIds.isNotEmpty()
}
