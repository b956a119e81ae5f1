package com.belrator.app.pc

/** Una sesión del panel web. */
internal data class WebSession(
    val id: String,
    val device: String,
    val createdMillis: Long,
    /** Si es una sesión de soporte. */
    val support: Boolean = false,
    /** Cuándo vence; 0 si no se indicó. */
    val expiresMillis: Long = 0L,
)
