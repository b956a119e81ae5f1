package com.belrator.app.persistence

/**
 * Decides whether local operational data may be written this session:
 * only when nothing blocks the local state and the user is signed in.
 */
object LocalStateSavePolicy {
    /**
     * A null reason means nothing blocks. A blocked state is never saved, even when the user is
     * signed in.
     */
    fun mayPersist(blockReason: LocalAppStateBlockReason?, signedIn: Boolean): Boolean =
        blockReason == null && signedIn
}
