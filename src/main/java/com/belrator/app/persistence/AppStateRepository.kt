package com.belrator.app.persistence

/**
 * The persistence seam the app depends on for loading and saving [LocalAppState].
 */
interface AppStateRepository {
    /** Loads the persisted state synchronously. */
    fun load(): LocalAppStateLoad

    /** True when a persisted snapshot exists. */
    fun hasStoredSnapshot(): Boolean

    /** True when the state was written successfully. */
    fun save(state: LocalAppState): Boolean
}
