// Stand-in for com.google.firebase.storage (Firebase is not served by the Maven registry): file
// bytes and their metadata by path, in memory, under the same rules as the company's documents.
package com.google.firebase.storage

import com.belrator.stubs.FileStore
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseStorage private constructor() {

    /**
     * Both arguments are ignored in this stub, unlike Firebase, which points the instance at a
     * local emulator.
     */
    @Suppress("UNUSED_PARAMETER")
    fun useEmulator(host: String, port: Int) = Unit

    val reference: StorageReference get() = StorageReference("")

    companion object {
        private val shared by lazy { FirebaseStorage() }

        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}

class StorageReference internal constructor(val path: String) {

    val name: String get() = path.substringAfterLast('/')

    fun child(pathString: String): StorageReference =
        StorageReference(listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray, metadata: StorageMetadata): Task<StorageMetadata> =
        attempt { FileStore.put(path, bytes, metadata) }

    val metadata: Task<StorageMetadata> get() = attempt { FileStore.metadata(path) }

    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> = attempt { FileStore.bytes(path, maxDownloadSizeBytes) }

    fun delete(): Task<Void?> = attempt { FileStore.delete(path); null }

    /**
     * Each call here runs at once and returns an already finished Task, unlike Firebase, whose
     * storage tasks complete later off the calling thread.
     */
    private fun <T> attempt(block: () -> T): Task<T> = try {
        Tasks.forResult(block())
    } catch (e: StorageException) {
        Tasks.forException(e)
    }
}

class StorageMetadata internal constructor(
    val contentType: String?,
    private val custom: Map<String, String>,
    val sizeBytes: Long = 0L,
) {
    fun getCustomMetadata(key: String): String? = custom[key]

    val customMetadataKeys: Set<String> get() = custom.keys

    internal fun withSize(size: Long) = StorageMetadata(contentType, custom, size)

    class Builder {
        private var contentType: String? = null
        private val custom = LinkedHashMap<String, String>()

        fun setContentType(contentType: String?): Builder = also { this.contentType = contentType }

        fun setCustomMetadata(key: String, value: String?): Builder =
            also { if (value == null) custom.remove(key) else custom[key] = value }

        fun build(): StorageMetadata = StorageMetadata(contentType, custom.toMap())
    }
}

class StorageException internal constructor(message: String, val errorCode: Int) : com.google.firebase.FirebaseException(message) {
    companion object {
        const val ERROR_OBJECT_NOT_FOUND = -13010
        const val ERROR_NOT_AUTHORIZED = -13021
        const val ERROR_QUOTA_EXCEEDED = -13013
    }
}
