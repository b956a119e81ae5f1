package com.belrator.app.cloud

import android.content.Context
import com.belrator.app.domain.UniqueIds
import com.belrator.app.persistence.KeystoreLocalStatePayloadCipher
import com.belrator.app.persistence.LocalKeyValueStore
import com.belrator.app.persistence.LocalStatePayloadCipher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * "Libreta": las operaciones con dinero que esperan subirse.
 *
 * Se guarda sellada con el cifrador y sin la copia previa (solo lo escrito después).
 */
class MoneyNotebook(
    private val storage: LocalKeyValueStore,
    private val cipher: LocalStatePayloadCipher,
) {
    /** True si la libreta está en disco pero no se pudo leer ni descifrar; entonces no se apunta nada. */
    var unreadable: Boolean = false
        private set

    /**
     * Must stay below the declaration of unreadable: load() may set it to true, and a later
     * initializer would reset it to false.
     */
    private val state = MutableStateFlow(load())

    /** Lo pendiente, en el orden en que se apuntó. */
    val entries: StateFlow<List<NotebookEntry>> = state

    fun add(companyId: String, accountId: String, writes: List<MoneyWrite>, nowMillis: Long): Boolean {
        // Saving now would overwrite the unreadable data on disk with only the new entries.
        if (unreadable) return false
        // Each write becomes its own entry with its own id; all share nowMillis.
        val added = writes.map { w -> NotebookEntry(UniqueIds.next(), companyId, accountId, w, nowMillis) }
        return save(state.value + added)
    }

    /** Quita las entradas con esos ids (no toca el resto). */
    fun remove(ids: Set<String>): Boolean {
        // An empty set returns success without rewriting the file.
        if (ids.isEmpty()) return true
        return save(state.value.filterNot { it.id in ids })
    }

    /** Lo pendiente de una empresa y una cuenta concretas. */
    fun pendingFor(companyId: String, accountId: String) =
        state.value.filter { it.companyId == companyId && it.accountId == accountId }

    private fun load(): List<NotebookEntry> {
        val raw = storage.read(KEY) ?: return emptyList()
        // Data without the header is never passed to the cipher.
        if (!raw.startsWith(HEADER)) { unreadable = true; return emptyList() }
        val json = try {
            cipher.reveal(raw.removePrefix(HEADER))
        } catch (_: Exception) {
            unreadable = true
            return emptyList()
        }
        val list = MiniJson.read(json) as? List<*> ?: run { unreadable = true; return emptyList() }
        // Entries missing an id, collection or document are dropped one by one without marking the
        // notebook unreadable.
        return list.mapNotNull { decode(CloudFields.map(it)) }
    }

    private fun save(next: List<NotebookEntry>): Boolean {
        val sealed = try {
            cipher.seal(MiniJson.write(next.map { encode(it) }))
        } catch (_: Exception) {
            // If sealing fails, neither the disk nor the in-memory list changes.
            return false
        }
        // A disco ANTES de cambiar el valor: así un fallo no da por escrito
        // lo que no se pudo guardar.
        if (!storage.write(KEY, "$HEADER$sealed")) return false
        state.value = next
        return true
    }

    private fun encode(entry: NotebookEntry): Map<String, Any> = mapOf(
        "id" to entry.id,
        "empresa" to entry.companyId,
        "cuenta" to entry.accountId,
        "coleccion" to entry.write.collection,
        "viaje" to entry.write.tripId,
        "documento" to entry.write.documentId,
        "datos" to entry.write.after,
        "en" to entry.atMillis,
    )

    private fun decode(data: Map<String, Any?>): NotebookEntry? {
        val id = CloudFields.string(data, "id").ifBlank { return null }
        val collection = CloudFields.string(data, "coleccion").ifBlank { return null }
        val documentId = CloudFields.string(data, "documento").ifBlank { return null }
        return NotebookEntry(
            id = id,
            companyId = CloudFields.string(data, "empresa"),
            accountId = CloudFields.string(data, "cuenta"),
            write = MoneyWrite(
                collection = collection,
                tripId = CloudFields.string(data, "viaje"),
                documentId = documentId,
                before = null,
                after = CloudFields.map(data, "datos"),
            ),
            atMillis = CloudFields.long(data, "en"),
        )
    }

    companion object {
        private const val KEY = "entradas"
        private const val HEADER = "RUTACASH_LIBRETA_V1:"

        /** La libreta real, persistente en preferencias, sellada con Keystore. */
        fun from(context: Context): MoneyNotebook {
            val prefs = context.getSharedPreferences("rutacash_libreta", Context.MODE_PRIVATE)
            val store = object : LocalKeyValueStore {
                override fun read(key: String) = prefs.getString(key, null)
                override fun write(key: String, value: String): Boolean =
                    prefs.edit().putString(key, value).commit()
            }
            return MoneyNotebook(store, KeystoreLocalStatePayloadCipher())
        }
    }
}
