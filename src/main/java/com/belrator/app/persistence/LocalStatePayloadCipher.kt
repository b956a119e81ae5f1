package com.belrator.app.persistence

/** Seals and reveals the snapshot payload. */
interface LocalStatePayloadCipher {
    /**
     * reveal must return the text given to seal. Any exception from reveal makes load report
     * Unreadable.
     */
    fun seal(plainText: String): String
    fun reveal(sealed: String): String
}
