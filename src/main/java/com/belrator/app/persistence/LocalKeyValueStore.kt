package com.belrator.app.persistence

/**
 * read returns null when the key holds nothing. The store treats that as no snapshot.
 */
interface LocalKeyValueStore {
    fun read(key: String): String?
    /** True only once [value] is committed. */
    fun write(key: String, value: String): Boolean
}
