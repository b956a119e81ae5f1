package com.belrator.app.domain

import java.security.SecureRandom

/**
 * Generador compartido de ids opacos: 8 bytes aleatorios en hexadecimal.
 */
object UniqueIds {
    private val random = SecureRandom()

    /**
     * Always 16 lowercase hex characters. %x prints negative bytes as two digits, e.g. -1 as ff.
     */
    fun next(): String {
        val bytes = ByteArray(8)
        random.nextBytes(bytes)
        return bytes.joinToString(
            separator = "",
            transform = { "%02x".format(it) },
        )
    }
}
