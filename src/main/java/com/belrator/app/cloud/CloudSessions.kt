package com.belrator.app.cloud

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Where the application meets the cloud account. One session for the process, shared by every screen. */
object CloudSessions {

    private var seals: SealMemory? = null

    /**
     * Built on first access, reading seals only then; reaching this before repository(context)
     * leaves the repository without seal memory for good.
     */
    val repository: CloudSessionRepository by lazy {
        CloudConnection.connect()
        CloudSessionRepository(
            CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
            sealMemory = seals,
        ).also { it.start() }
    }

    /**
     * Binds the seal memory before the repository is first asked for.
     */
    fun repository(context: Context): CloudSessionRepository {
        // Only the first binding counts.
        if (seals == null) seals = SealMemory.from(context.applicationContext)
        return repository
    }
}
