package com.belrator.app.cloud

/**
 * El último sello conocido de la empresa, recordado en el dispositivo.
 */
data class RememberedSeal(
    val companyId: String,
    val accountId: String,
)
