package com.belrator.app.cloud

/**
 * Aviso de consumo. [full]=true marca el aviso de tope lleno.
 */
data class UsageWarning(val text: String, val full: Boolean)
