package com.belrator.app.cloud

/** Repositorio compartido de datos de empresa, creado al primer uso. */
object CompanyRepositories {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first callers share one
     * CompanyRepository instance.
     */
    val repository: CompanyRepository by lazy { CompanyRepository(CloudSessions.repository) }
}
