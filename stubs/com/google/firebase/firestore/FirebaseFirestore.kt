// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Firebase is not served by the Maven
// registry): the client of com.belrator.stubs.CloudStore, with the same rules a member or owner meets.
package com.google.firebase.firestore

import com.belrator.stubs.CloudStore
import com.belrator.stubs.Rules
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {

    /**
     * Host and port are ignored in this stub, while the real SDK would send every request to the
     * emulator.
     */
    @Suppress("UNUSED_PARAMETER")
    fun useEmulator(host: String, port: Int) = Unit

    fun collection(path: String): CollectionReference = CollectionReference(this, path.trim('/'))

    fun document(path: String): DocumentReference = DocumentReference(this, path.trim('/'))

    fun batch(): WriteBatch = WriteBatch()

    /** Runs [function] once over the current documents and applies its writes together. */
    fun <T> runTransaction(function: Transaction.Function<T>): Task<T> = try {
        // The function runs once, at once and under CloudStore.lock, so it is never retried, while
        // real Firestore may call it again when documents it read change before the commit.
        val result = synchronized(CloudStore.lock) {
            val transaction = Transaction()
            val value = function.apply(transaction)
            commit(transaction.writes)
            value
        }
        Tasks.forResult(result)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        internal fun commit(writes: List<CloudStore.Write>) {
            connected()
            writes.firstOrNull { !Rules.canWrite(it.path) }?.let {
                throw FirebaseFirestoreException("Missing or insufficient permissions.", FirebaseFirestoreException.Code.PERMISSION_DENIED)
            }
            try {
                CloudStore.write(writes)
            } catch (e: IllegalStateException) {
                throw FirebaseFirestoreException("No document to update: ${e.message}", FirebaseFirestoreException.Code.NOT_FOUND)
            }
        }

        internal fun committed(writes: List<CloudStore.Write>): Task<Void?> = try {
            commit(writes)
            Tasks.forResult(null)
        } catch (e: FirebaseFirestoreException) {
            Tasks.forException(e)
        }

        /** Without connection (CloudStore.online off) nothing reaches the server. */
        private fun connected() {
            // Offline, reads and writes fail at once with UNAVAILABLE, while real Firestore keeps
            // writes pending and answers reads from its local cache.
            if (!CloudStore.online) {
                throw FirebaseFirestoreException("The service is currently unavailable.", FirebaseFirestoreException.Code.UNAVAILABLE)
            }
        }

        internal fun readable(path: String) {
            connected()
            if (!Rules.canRead(path)) {
                throw FirebaseFirestoreException("Missing or insufficient permissions.", FirebaseFirestoreException.Code.PERMISSION_DENIED)
            }
        }
    }
}

/** Raised by reads and writes the stand-in refuses; [code] says why. */
class FirebaseFirestoreException(message: String, val code: Code) : com.google.firebase.FirebaseException(message) {
    /**
     * Only some of Firestore's codes, as the real enum also has UNAUTHENTICATED,
     * DEADLINE_EXCEEDED, RESOURCE_EXHAUSTED and others.
     */
    enum class Code { OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED, FAILED_PRECONDITION, ABORTED, UNAVAILABLE }
}

/** Told of every new answer of a listener, or of the error that ended it, on the main thread. */
fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

/** Whether a snapshot came from the server. The stand-in's answers always do. */
class SnapshotMetadata internal constructor(val isFromCache: Boolean, private val pendingWrites: Boolean) {
    fun hasPendingWrites(): Boolean = pendingWrites
}

/** Special values for set and update. */
sealed class FieldValue {
    internal object Delete : FieldValue()
    internal object ServerTimestamp : FieldValue()
    internal class Increment(val by: Number) : FieldValue()
    internal class ArrayUnion(val items: List<Any?>) : FieldValue()
    internal class ArrayRemove(val items: List<Any?>) : FieldValue()

    companion object {
        @JvmStatic fun delete(): FieldValue = Delete
        @JvmStatic fun serverTimestamp(): FieldValue = ServerTimestamp
        @JvmStatic fun increment(by: Long): FieldValue = Increment(by)
        @JvmStatic fun increment(by: Double): FieldValue = Increment(by)
        @JvmStatic fun arrayUnion(vararg items: Any?): FieldValue = ArrayUnion(items.toList())
        @JvmStatic fun arrayRemove(vararg items: Any?): FieldValue = ArrayRemove(items.toList())
    }
}

/**
 * Only merge() exists here, while the real class also offers mergeFields.
 */
class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}

/** Writes gathered and applied together by [commit]. */
class WriteBatch internal constructor() {
    private val writes = mutableListOf<CloudStore.Write>()

    fun set(reference: DocumentReference, data: Map<String, Any?>): WriteBatch =
        also { writes += CloudStore.Write.Set(reference.path, data, merge = false) }

    @Suppress("UNUSED_PARAMETER")
    fun set(reference: DocumentReference, data: Map<String, Any?>, options: SetOptions): WriteBatch =
        also { writes += CloudStore.Write.Set(reference.path, data, merge = true) }

    fun update(reference: DocumentReference, data: Map<String, Any?>): WriteBatch =
        also { writes += CloudStore.Write.Update(reference.path, data) }

    fun delete(reference: DocumentReference): WriteBatch =
        also { writes += CloudStore.Write.Delete(reference.path) }

    fun commit(): Task<Void?> = FirebaseFirestore.committed(writes.toList())
}

/** Reads see the documents as they are; writes are applied together when the function returns. */
class Transaction internal constructor() {
    fun interface Function<T> {
        fun apply(transaction: Transaction): T
    }

    internal val writes = mutableListOf<CloudStore.Write>()

    fun get(reference: DocumentReference): DocumentSnapshot {
        FirebaseFirestore.readable(reference.path)
        return DocumentSnapshot(reference, CloudStore.read(reference.path))
    }

    fun set(reference: DocumentReference, data: Map<String, Any?>): Transaction =
        also { writes += CloudStore.Write.Set(reference.path, data, merge = false) }

    @Suppress("UNUSED_PARAMETER")
    fun set(reference: DocumentReference, data: Map<String, Any?>, options: SetOptions): Transaction =
        also { writes += CloudStore.Write.Set(reference.path, data, merge = true) }

    fun update(reference: DocumentReference, data: Map<String, Any?>): Transaction =
        also { writes += CloudStore.Write.Update(reference.path, data) }

    fun delete(reference: DocumentReference): Transaction =
        also { writes += CloudStore.Write.Delete(reference.path) }
}
