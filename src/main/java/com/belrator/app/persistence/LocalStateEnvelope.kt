package com.belrator.app.persistence

/**
 * Header that marks a sealed local snapshot and its format version.
 * Unsealed snapshots are stored without it.
 */
internal object LocalStateEnvelope {
    private const val FORMAT_PREFIX = "JC_TURISMO_LOCAL_STATE_V"

    /** Format version written by this build; higher ones come from a newer build. */
    private const val SEALED_VERSION = 6

    /**
     * A sealed snapshot is this header, a newline, then the cipher output.
     */
    const val SEALED_HEADER = "JC_TURISMO_LOCAL_STATE_V$SEALED_VERSION"

    /**
     * Only this build's exact header counts as sealed. A header with any other version is opened
     * as plain text.
     */
    fun isSealed(stored: String): Boolean = stored.substringBefore('\n') == SEALED_HEADER

    /** True when the stored header names a format newer than [SEALED_VERSION]. */
    fun isFutureFormat(stored: String): Boolean = isFuture(stored.substringBefore('\n'))

    /**
     * Future-format probe for a decoded document: a header in
     * [supportedFormats] is never from the future; any other counts as
     * such only at a higher number.
     */
    fun isFutureDocument(document: String, supportedFormats: Set<String>): Boolean {
        val header = document.substringBefore('\n')
        if (header in supportedFormats) return false
        return isFuture(header)
    }

    /**
     * Example: "JC_TURISMO_LOCAL_STATE_V7" is future, but "V6" and "V5" are not. Another prefix or
     * a non-numeric suffix never counts as future.
     */
    private fun isFuture(header: String): Boolean {
        if (!header.startsWith(FORMAT_PREFIX)) return false
        val version = header.removePrefix(FORMAT_PREFIX).toIntOrNull() ?: return false
        return version > SEALED_VERSION
    }

    fun seal(payload: String, cipher: LocalStatePayloadCipher): String =
        "$SEALED_HEADER\n${cipher.seal(payload)}"

    fun open(stored: String, cipher: LocalStatePayloadCipher?): String {
        if (!isSealed(stored)) return stored
        // With no newline after the header, an empty payload is passed to reveal.
        val payload = stored.substringAfter('\n', "")
        // The thrown IllegalArgumentException is caught by load, which reports Unreadable.
        return requireNotNull(cipher) { "El snapshot está sellado y no hay sellado disponible" }
            .reveal(payload)
    }
}
