// Stand-in for DocumentReference, CollectionReference and Query of com.google.firebase.firestore
// (Firebase is not served by the Maven registry): reads, writes and live queries on com.belrator.stubs.CloudStore.
package com.google.firebase.firestore

import com.belrator.stubs.CloudStore
import com.belrator.stubs.MainThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class DocumentReference internal constructor(val firestore: FirebaseFirestore, val path: String) {

    val id: String get() = path.substringAfterLast('/')

    val parent: CollectionReference get() = CollectionReference(firestore, path.substringBeforeLast('/'))

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    fun get(): Task<DocumentSnapshot> = try {
        FirebaseFirestore.readable(path)
        Tasks.forResult(DocumentSnapshot(this, CloudStore.read(path)))
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    }

    fun set(data: Map<String, Any?>): Task<Void?> =
        FirebaseFirestore.committed(listOf(CloudStore.Write.Set(path, data, merge = false)))

    @Suppress("UNUSED_PARAMETER")
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void?> =
        FirebaseFirestore.committed(listOf(CloudStore.Write.Set(path, data, merge = true)))

    fun update(data: Map<String, Any?>): Task<Void?> =
        FirebaseFirestore.committed(listOf(CloudStore.Write.Update(path, data)))

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void?> {
        val fields = linkedMapOf(field to value)
        moreFieldsAndValues.toList().chunked(2).forEach { (f, v) -> fields[f as String] = v }
        return update(fields)
    }

    fun delete(): Task<Void?> = FirebaseFirestore.committed(listOf(CloudStore.Write.Delete(path)))

    /** Told once with the document as it is, then on every change of it, on the main thread. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        LiveWatch(path) { DocumentSnapshot(this, CloudStore.read(path)) }.start { value, error -> listener.onEvent(value, error) }

    override fun equals(other: Any?): Boolean = other is DocumentReference && other.path == path

    override fun hashCode(): Int = path.hashCode()
}

/** A query: equality and membership filters, ordering and a limit over one collection. */
open class Query internal constructor(
    val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun with(
        filter: ((Map<String, Any?>) -> Boolean)? = null,
        order: Pair<String, Direction>? = null,
        limit: Long? = this.limit,
    ) = Query(firestore, collectionPath, filters + listOfNotNull(filter), orders + listOfNotNull(order), limit)

    fun whereEqualTo(field: String, value: Any?): Query =
        with(filter = { same(fieldOf(it, field), CloudStore.normalize(value)) })

    fun whereNotEqualTo(field: String, value: Any?): Query =
        with(filter = { fieldOf(it, field) != null && !same(fieldOf(it, field), CloudStore.normalize(value)) })

    /**
     * Any number of values is accepted and an empty list matches no document, while Firestore
     * rejects an empty list and caps how many values it takes.
     */
    fun whereIn(field: String, values: List<Any?>): Query =
        with(filter = { doc -> values.any { same(fieldOf(doc, field), CloudStore.normalize(it)) } })

    fun whereArrayContains(field: String, value: Any?): Query =
        with(filter = { doc -> (fieldOf(doc, field) as? List<*>).orEmpty().any { same(it, CloudStore.normalize(value)) } })

    /**
     * In this filter and whereLessThan, values of other types compare by their type's rank, so a
     * string field passes >= against a number, while Firestore range filters only match values of
     * the same type.
     */
    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query =
        with(filter = { doc -> fieldOf(doc, field)?.let { compare(it, CloudStore.normalize(value)) >= 0 } == true })

    fun whereLessThan(field: String, value: Any): Query =
        with(filter = { doc -> fieldOf(doc, field)?.let { compare(it, CloudStore.normalize(value)) < 0 } == true })

    fun orderBy(field: String): Query = orderBy(field, Direction.ASCENDING)

    /** Like Firestore, documents without [field] are left out of the answer. */
    fun orderBy(field: String, direction: Direction): Query =
        with(filter = { fieldOf(it, field) != null }, order = field to direction)

    fun limit(limit: Long): Query = with(limit = limit)

    fun get(): Task<QuerySnapshot> = try {
        FirebaseFirestore.readable(collectionPath)
        val documents = run()
        Tasks.forResult(QuerySnapshot(this, documents, changes(emptyList(), documents)))
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    }

    /** Told once with the answer as it is, then on every change of it, on the main thread. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last: List<DocumentSnapshot> = emptyList()
        return LiveWatch(collectionPath) { run() }.start { value, error ->
            if (value == null) {
                listener.onEvent(null, error)
            } else {
                listener.onEvent(QuerySnapshot(this, value, changes(last, value)), null)
                last = value
            }
        }
    }

    internal fun run(): List<DocumentSnapshot> {
        var rows = CloudStore.children(collectionPath).filter { (_, data) -> filters.all { it(data) } }
        // Ties keep the order CloudStore.children gives, with no final sort by document path,
        // while Firestore breaks ties by document name.
        for ((field, direction) in orders.reversed()) {
            val byField = Comparator<Pair<String, Map<String, Any?>>> { a, b -> compare(fieldOf(a.second, field), fieldOf(b.second, field)) }
            rows = rows.sortedWith(if (direction == Direction.DESCENDING) byField.reversed() else byField)
        }
        return rows.take(limit?.toInt() ?: rows.size).map { (path, data) -> DocumentSnapshot(DocumentReference(firestore, path), data) }
    }

    private fun changes(before: List<DocumentSnapshot>, after: List<DocumentSnapshot>): List<DocumentChange> {
        // Indexes are positions in the whole old and new lists and a move alone counts as
        // MODIFIED, while Firestore reports only documents whose data changed and counts indexes
        // as the changes are applied in turn.
        val old = before.withIndex().associate { it.value.reference.path to it }
        val new = after.map { it.reference.path }.toSet()
        val removed = before.withIndex().filter { it.value.reference.path !in new }
            .map { DocumentChange(DocumentChange.Type.REMOVED, it.value, it.index, -1) }
        val addedOrChanged = after.withIndex().mapNotNull { (index, doc) ->
            val previous = old[doc.reference.path]
            when {
                previous == null -> DocumentChange(DocumentChange.Type.ADDED, doc, -1, index)
                previous.value.data != doc.data || previous.index != index ->
                    DocumentChange(DocumentChange.Type.MODIFIED, doc, previous.index, index)
                else -> null
            }
        }
        return removed + addedOrChanged
    }

    internal companion object {
        fun fieldOf(data: Map<String, Any?>, field: String): Any? =
            field.split('.').fold(data as Any?) { value, part -> (value as? Map<*, *>)?.get(part) }

        fun same(a: Any?, b: Any?): Boolean =
            if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

        /** Firestore's order of values: null, booleans, numbers, timestamps, strings, then the rest. */
        fun compare(a: Any?, b: Any?): Int {
            // Values of rank 5 all compare equal here, while Firestore also orders bytes,
            // references, geopoints, arrays and maps.
            fun rank(v: Any?) = when (v) {
                null -> 0; is Boolean -> 1; is Number -> 2; is com.google.firebase.Timestamp -> 3; is String -> 4; else -> 5
            }
            if (rank(a) != rank(b)) return rank(a) - rank(b)
            return when (a) {
                is Boolean -> a.compareTo(b as Boolean)
                is Number -> a.toDouble().compareTo((b as Number).toDouble())
                is com.google.firebase.Timestamp -> a.compareTo(b as com.google.firebase.Timestamp)
                is String -> a.compareTo(b as String)
                else -> 0
            }
        }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) : Query(firestore, path) {

    val id: String get() = path.substringAfterLast('/')

    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/${documentPath.trim('/')}")

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val reference = document()
        return reference.set(data).continueWith { it.result; reference }
    }
}

/**
 * One live listener: answers once when registered and again whenever its answer changes; when the
 * rules stop letting the user read [path] it gets PERMISSION_DENIED once and ends.
 */
private class LiveWatch<T>(private val path: String, private val answer: () -> T) : CloudStore.Watch, ListenerRegistration {
    private var deliver: ((T?, FirebaseFirestoreException?) -> Unit)? = null
    private var last: Any? = Unset
    @Volatile private var active = true

    fun start(deliver: (T?, FirebaseFirestoreException?) -> Unit): ListenerRegistration {
        this.deliver = deliver
        CloudStore.watch(this)
        refresh()
        return this
    }

    override fun refresh() {
        synchronized(CloudStore.lock) {
            // Offline a listener gets nothing, not even its first answer, while Firestore would
            // answer from its cache.
            if (!active || !CloudStore.online) return
            if (!com.belrator.stubs.Rules.canRead(path)) {
                remove()
                val error = FirebaseFirestoreException("Missing or insufficient permissions.", FirebaseFirestoreException.Code.PERMISSION_DENIED)
                val target = deliver
                MainThread.post { target?.invoke(null, error) }
                return
            }
            val now = answer()
            if (now == last) return
            last = now
            MainThread.post { if (active) deliver?.invoke(now, null) }
        }
    }

    override fun remove() {
        active = false
        CloudStore.unwatch(this)
    }

    private object Unset
}
