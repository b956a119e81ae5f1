package com.belrator.app.cloud

/** Una escritura con dinero sobre un documento de un viaje. */
data class MoneyWrite(
    val collection: String,
    val tripId: String,
    val documentId: String,
    /** Lo que había antes, si se conoce. */
    val before: Map<String, Any?>?,
    /** Lo que quedó escrito. */
    val after: Map<String, Any?>,
)
