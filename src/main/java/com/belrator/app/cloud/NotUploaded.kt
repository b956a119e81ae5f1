package com.belrator.app.cloud

/**
 * Lo que NO llegó a la copia.
 */
data class NotUploaded(
    val id: String,
    val authorAccountId: String,
    val tripId: String,
    val collection: String,
    val amount: Long,
    val reason: String,
    val atMillis: Long,
    val detail: String = "",
    val document: Map<String, Any?> = emptyMap(),
)
