// Stand-in for the Firestore server: documents held in memory, atomic writes, live queries.
// The com.google.firebase.firestore classes in stubs/ are its client; Backend writes to it directly.
package com.belrator.stubs

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import java.util.Date
import java.util.TreeMap

/** The documents of the project, by full path ("empresas/e1/cuentas/a1"), and the live listeners. */
object CloudStore {

    /** One change inside an atomic write. */
    sealed class Write(val path: String) {
        class Set(path: String, val data: Map<String, Any?>, val merge: Boolean) : Write(path)
        class Update(path: String, val fields: Map<String, Any?>) : Write(path)
        class Delete(path: String) : Write(path)
    }

    /** A listener: [refresh] recomputes its answer after every change and tells it when it moved. */
    internal interface Watch {
        fun refresh()
    }

    /** False while the phone is to have no connection: client reads and writes fail as UNAVAILABLE, listeners wait. */
    @Volatile
    var online = true
        set(value) {
            field = value
            if (value) refreshAll()
        }

    private val docs = TreeMap<String, Map<String, Any?>>()
    private val watches = mutableListOf<Watch>()
    internal val lock = Any()

    /** The document at [path], or null when it does not exist. */
    fun read(path: String): Map<String, Any?>? = synchronized(lock) { docs[path] }

    /** The documents right under [collectionPath], as (path, data), in path order. */
    fun children(collectionPath: String): List<Pair<String, Map<String, Any?>>> = synchronized(lock) {
        val prefix = "$collectionPath/"
        docs.tailMap(prefix).entries
            .takeWhile { it.key.startsWith(prefix) }
            .filter { it.key.indexOf('/', prefix.length) < 0 }
            .map { it.key to it.value }
    }

    /** Applies [writes] all together or none; throws IllegalStateException("NOT_FOUND ...") on an update of a missing document. */
    fun write(writes: List<Write>) {
        synchronized(lock) {
            val staged = HashMap<String, Map<String, Any?>?>()
            fun current(path: String) = if (path in staged) staged[path] else docs[path]
            for (w in writes) {
                staged[w.path] = when (w) {
                    is Write.Set -> if (w.merge) merged(current(w.path).orEmpty(), w.data) else merged(emptyMap(), w.data)
                    is Write.Update -> merged(current(w.path) ?: throw IllegalStateException("NOT_FOUND ${w.path}"), w.fields, dotted = true)
                    is Write.Delete -> null
                }
            }
            staged.forEach { (path, data) -> if (data == null) docs.remove(path) else docs[path] = data }
        }
        refreshAll()
    }

    fun set(path: String, data: Map<String, Any?>, merge: Boolean = false) = write(listOf(Write.Set(path, data, merge)))
    fun update(path: String, fields: Map<String, Any?>) = write(listOf(Write.Update(path, fields)))
    fun delete(path: String) = write(listOf(Write.Delete(path)))

    internal fun watch(watch: Watch) {
        synchronized(lock) { watches += watch }
    }

    internal fun unwatch(watch: Watch) {
        synchronized(lock) { watches -= watch }
    }

    /** Every listener looks again (after a write, or when the signed-in user changed). */
    internal fun refreshAll() {
        val all = synchronized(lock) { watches.toList() }
        all.forEach { it.refresh() }
    }

    /** Forgets every document and listener. */
    fun clear() {
        synchronized(lock) {
            docs.clear()
            watches.clear()
            online = true
        }
    }

    private fun merged(base: Map<String, Any?>, changes: Map<String, Any?>, dotted: Boolean = false): Map<String, Any?> {
        val result = deepCopy(base)
        for ((key, value) in changes) {
            val parts = if (dotted) key.split('.') else listOf(key)
            var target = result
            for (part in parts.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                target = (target[part] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also { target[part] = it }
            }
            val last = parts.last()
            if (!dotted && value is Map<*, *> && target[last] is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                target[last] = merged(target[last] as Map<String, Any?>, value as Map<String, Any?>)
            } else {
                apply(target, last, value)
            }
        }
        return result
    }

    private fun apply(target: MutableMap<String, Any?>, key: String, value: Any?) {
        when (value) {
            is FieldValue.Delete -> target.remove(key)
            is FieldValue.ServerTimestamp -> target[key] = Timestamp.now()
            is FieldValue.Increment -> {
                val old = target[key] as? Number
                target[key] = if (value.by is Double || old is Double) (old?.toDouble() ?: 0.0) + value.by.toDouble()
                else (old?.toLong() ?: 0L) + value.by.toLong()
            }
            is FieldValue.ArrayUnion -> {
                val old = (target[key] as? List<*>).orEmpty()
                target[key] = old + value.items.map(::normalize).filter { it !in old }
            }
            is FieldValue.ArrayRemove -> {
                val gone = value.items.map(::normalize)
                target[key] = (target[key] as? List<*>).orEmpty().filter { it !in gone }
            }
            else -> target[key] = normalize(value)
        }
    }

    private fun deepCopy(map: Map<String, Any?>): MutableMap<String, Any?> =
        LinkedHashMap<String, Any?>().also { copy -> map.forEach { (k, v) -> copy[k] = normalize(v) } }

    /** Values as Firestore keeps them: whole numbers as Long, fractions as Double, dates as Timestamp. */
    fun normalize(value: Any?): Any? = when (value) {
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Float -> value.toDouble()
        is Date -> Timestamp(value)
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { copy ->
            value.forEach { (k, v) -> if (v !is FieldValue.Delete) copy[k.toString()] = normalize(v) }
        }
        is Iterable<*> -> value.map(::normalize)
        is Array<*> -> value.map(::normalize)
        is FieldValue.ServerTimestamp -> Timestamp.now()
        else -> value
    }
}
