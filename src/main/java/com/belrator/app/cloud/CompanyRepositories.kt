package com.belrator.app.cloud

import android.content.Context
import com.belrator.app.persistence.AppStateRepository
import com.belrator.app.persistence.LocalAppStateStore

/** Repositorio compartido de datos de empresa, creado al primer uso. */
object CompanyRepositories {

    private var notebook: MoneyNotebook? = null
    private var snapshot: AppStateRepository? = null

    /**
     * Kotlin's default lazy is synchronized, so concurrent first callers share one
     * CompanyRepository instance.
     */
    val repository: CompanyRepository by lazy { CompanyRepository(CloudSessions.repository, notebook, snapshot) }

    /**
     * Binds the phone's notebook and sealed snapshot (and the session's seal memory) before the
     * repository is first asked for; only the first binding counts.
     */
    fun repository(context: Context): CompanyRepository {
        CloudSessions.repository(context)
        if (notebook == null) {
            notebook = MoneyNotebook.from(context.applicationContext)
            snapshot = LocalAppStateStore.from(context.applicationContext)
        }
        return repository
    }
}
