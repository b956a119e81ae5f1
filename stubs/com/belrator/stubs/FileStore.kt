// Stand-in for the Cloud Storage bucket: file bytes and metadata by path, in memory.
package com.belrator.stubs

import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageMetadata

object FileStore {
    private val files = LinkedHashMap<String, Pair<ByteArray, StorageMetadata>>()

    /**
     * Nothing here checks a connection, so files are stored and served even while
     * CloudStore.online is off, unlike Cloud Storage, which cannot be reached without a network.
     */
    internal fun put(path: String, bytes: ByteArray, metadata: StorageMetadata): StorageMetadata {
        allowed(path, write = true)
        val stored = metadata.withSize(bytes.size.toLong())
        synchronized(files) { files[path] = bytes.copyOf() to stored }
        return stored
    }

    internal fun metadata(path: String): StorageMetadata {
        allowed(path, write = false)
        return synchronized(files) { files[path] }?.second ?: notFound(path)
    }

    internal fun bytes(path: String, max: Long): ByteArray {
        allowed(path, write = false)
        val bytes = synchronized(files) { files[path] }?.first ?: notFound(path)
        if (bytes.size > max) throw StorageException("The object is larger than $max bytes.", -13000)
        return bytes.copyOf()
    }

    internal fun delete(path: String) {
        allowed(path, write = true)
        synchronized(files) { files.remove(path) } ?: notFound(path)
    }

    /** Bytes kept under [prefix], for the usage report. */
    fun bytesUnder(prefix: String): Long = synchronized(files) {
        files.filterKeys { it.startsWith(prefix) }.values.sumOf { it.first.size.toLong() }
    }

    internal fun clear() = synchronized(files) { files.clear() }

    private fun allowed(path: String, write: Boolean) {
        if (!Rules.canUseFile(path, write)) {
            throw StorageException("User does not have permission to access this object.", StorageException.ERROR_NOT_AUTHORIZED)
        }
    }

    private fun notFound(path: String): Nothing =
        throw StorageException("Object does not exist at location $path.", StorageException.ERROR_OBJECT_NOT_FOUND)
}
