package com.belrator.app.cloud

/**
 * Una empresa de la plataforma. El logo viene en base64 dentro de la
 * propia ficha.
 */
data class PlatformCompany(
    val id: String,
    val name: String,
    val subscription: CompanySubscription,
    val logoBase64: String? = null,
    val createdAtMillis: Long = 0
)
