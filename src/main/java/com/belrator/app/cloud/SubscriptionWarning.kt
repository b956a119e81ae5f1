package com.belrator.app.cloud

/** Aviso visible de la suscripción. */
data class SubscriptionWarning(
    val text: String,
    // Si conviene destacar el aviso.
    val urgent: Boolean,
)
