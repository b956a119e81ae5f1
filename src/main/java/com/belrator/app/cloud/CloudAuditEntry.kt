package com.belrator.app.cloud

/**
 * Un renglon del historial de acciones, tal como llega del servidor: lo que
 * se hizo, quien lo hizo, a que cuenta le toco, y cuando.
 */
data class CloudAuditEntry(
    /** Codigo de la accion, tal cual quedo guardado. */
    val action: String,
    val author: String,
    val account: String,
    val atMillis: Long,
)
