// Stand-in for DocumentSnapshot, QuerySnapshot and DocumentChange of com.google.firebase.firestore
// (Firebase is not served by the Maven registry).
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    private val values: Map<String, Any?>?,
) {
    val id: String get() = reference.id

    val metadata: SnapshotMetadata = SnapshotMetadata(isFromCache = false, pendingWrites = false)

    fun exists(): Boolean = values != null

    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>? get() = values as Map<String, Any>?

    fun contains(field: String): Boolean = values != null && Query.fieldOf(values, field) != null

    fun get(field: String): Any? = values?.let { Query.fieldOf(it, field) }

    /**
     * A value of another type gives null here and in getBoolean and getTimestamp, while the real
     * DocumentSnapshot throws a RuntimeException.
     */
    fun getString(field: String): String? = get(field) as? String

    fun getBoolean(field: String): Boolean? = get(field) as? Boolean

    fun getLong(field: String): Long? = (get(field) as? Number)?.toLong()

    fun getDouble(field: String): Double? = (get(field) as? Number)?.toDouble()

    fun getTimestamp(field: String): Timestamp? = get(field) as? Timestamp

    fun getDate(field: String): Date? = getTimestamp(field)?.toDate()

    override fun equals(other: Any?): Boolean =
        other is DocumentSnapshot && other.reference == reference && other.values == values

    override fun hashCode(): Int = reference.hashCode() * 31 + values.hashCode()
}

class QuerySnapshot internal constructor(
    val query: Query,
    val documents: List<DocumentSnapshot>,
    val documentChanges: List<DocumentChange>,
) : Iterable<DocumentSnapshot> {
    val metadata: SnapshotMetadata = SnapshotMetadata(isFromCache = false, pendingWrites = false)

    val isEmpty: Boolean get() = documents.isEmpty()

    fun size(): Int = documents.size

    override fun iterator(): Iterator<DocumentSnapshot> = documents.iterator()
}

class DocumentChange internal constructor(
    val type: Type,
    val document: DocumentSnapshot,
    val oldIndex: Int,
    val newIndex: Int,
) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}
