package com.belrator.app.audit

/**
 * Evento auditable de una salida: título, detalle opcional y la marca de "anulado".
 */
data class TripAuditEntry(
    val atMillis: Long,
    val category: AuditCategory,
    val actorAccountId: String,
    val title: String,
    val detail: String = "",
    val undoes: Boolean = false,
    /** El evento lo registró soporte. */
    val bySupport: Boolean = false
)
