package com.belrator.app.persistence

/** What [AppStateRepository.load] found in storage. */
sealed interface LocalAppStateLoad {
    /** Nothing stored yet. */
    data object Missing : LocalAppStateLoad

    /** Stored by a newer version of the app: not read, and not written over. */
    data object FutureFormat : LocalAppStateLoad

    /** Stored but not readable: not written over. */
    data object Unreadable : LocalAppStateLoad

    data class Loaded(val state: LocalAppState) : LocalAppStateLoad
}
