package com.belrator.app.attachments

/**
 * Almacén local de adjuntos identificados por ID.
 */
interface AttachmentStore {
    /**
     * The returned string is the ID that read, delete, exists and sizeOf later accept; null if it
     * could not be stored.
     */
    fun save(bytes: ByteArray): String?
    fun read(id: String): ByteArray?
    fun delete(id: String): Boolean
    fun exists(id: String): Boolean
    fun sizeOf(id: String): Long

    /**
     * Almacena [bytes] bajo un [id] dado.
     *
     * La implementación por defecto no lo admite y devuelve `false`.
     */
    fun saveAs(id: String, bytes: ByteArray): Boolean = false
}
