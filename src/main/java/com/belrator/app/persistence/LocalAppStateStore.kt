package com.belrator.app.persistence

import android.content.Context
import android.util.Log

/**
 * Persists the one local operational snapshot as a single sealed payload so
 * trips, assignments and payments always reach storage together.
 *
 * [save] seals the snapshot with the cipher, keeps a confirmed backup of the
 * previous snapshot, and refuses to write at all when the stored snapshot no
 * longer matches the one loaded.
 */
class LocalAppStateStore(
    private val storage: LocalKeyValueStore,
    private val cipher: LocalStatePayloadCipher?,
) : AppStateRepository {

    /**
     * Raw value seen at the last load or written by the last successful save. Save compares
     * storage against it to detect outside changes.
     */
    private var loadedSnapshot: String? = null
    /**
     * Stays false until a load succeeds. It is also cleared when the stored snapshot changes or
     * the quarantine cannot be kept, so saves fail until the next load.
     */
    private var writesAllowed = false

    override fun load(): LocalAppStateLoad {
        val raw = storage.read(STORAGE_KEY)
        loadedSnapshot = raw
        if (raw == null) {
            writesAllowed = true
            return LocalAppStateLoad.Missing
        }
        // The raw header is checked before opening, so a newer sealed format is reported as
        // FutureFormat instead of Unreadable; a plain document of a format the codec reads is not.
        if (LocalStateEnvelope.isFutureDocument(raw, LocalAppStateCodec.supportedFormats())) {
            writesAllowed = false
            Log.w(LOG_TAG, "El estado local guardado es de un formato más nuevo que esta versión")
            return LocalAppStateLoad.FutureFormat
        }
        val document = runCatching { LocalStateEnvelope.open(raw, cipher) }.getOrElse {
            writesAllowed = false
            Log.w(LOG_TAG, "No se pudo leer el estado local guardado")
            return LocalAppStateLoad.Unreadable
        }
        // Checked again after opening, because an unsealed or revealed document carries its own
        // header line.
        if (LocalStateEnvelope.isFutureDocument(document, LocalAppStateCodec.supportedFormats())) {
            writesAllowed = false
            Log.w(LOG_TAG, "El estado local guardado es de un formato más nuevo que esta versión")
            return LocalAppStateLoad.FutureFormat
        }
        val state = runCatching { LocalAppStateCodec.decode(document) }
        return if (state.isSuccess) {
            writesAllowed = true
            LocalAppStateLoad.Loaded(state.getOrThrow())
        } else {
            writesAllowed = false
            Log.w(LOG_TAG, "No se pudo leer el estado local guardado")
            LocalAppStateLoad.Unreadable
        }
    }

    override fun save(state: LocalAppState): Boolean {
        if (!writesAllowed) {
            // The last load did not succeed; writing now could replace
            // data that could not be read.
            Log.w(LOG_TAG, "No se guarda el estado local: la lectura previa no fue válida")
            return false
        }
        // If nothing was stored at load and nothing is stored now, both sides are null and the
        // save goes on.
        if (storage.read(STORAGE_KEY) != loadedSnapshot) {
            writesAllowed = false
            Log.w(LOG_TAG, "No se guarda el estado local: el snapshot cambió después de la lectura")
            return false
        }
        // Without a cipher the operational data is not persisted at all:
        // no plaintext snapshot is ever written.
        val activeCipher = cipher
            ?: return false.also {
                Log.w(LOG_TAG, "No se guarda el estado local: este teléfono no tiene sellado disponible")
            }
        // An empty quarantine in the new state keeps the one already
        // stored, so saving never drops it.
        val quarantined = if (state.quarantinedAssignments.isNotEmpty()) {
            state.quarantinedAssignments
        } else {
            // If the stored quarantine cannot be read, saving stops and writes stay blocked,
            // rather than the quarantine being lost.
            runCatching { storedQuarantine() }.getOrElse {
                writesAllowed = false
                Log.w(LOG_TAG, "No se guarda el estado local: no se pudo conservar la cuarentena")
                return false
            }
        }
        val serialized = LocalAppStateCodec.encode(
            state.copy(quarantinedAssignments = quarantined),
        )
        // A sealing failure leaves writesAllowed unchanged, so a later save may try again.
        val sealed = runCatching { LocalStateEnvelope.seal(serialized, activeCipher) }
            .getOrElse {
                Log.w(LOG_TAG, "No se guarda el estado local: no se pudo sellar el snapshot")
                return false
            }
        // The previous snapshot must reach the backup key confirmed
        // before the new one can replace it; an unsealed previous
        // snapshot is sealed first.
        storage.read(STORAGE_KEY)?.let { previous ->
            val backup = runCatching { backupOf(previous, activeCipher) }.getOrElse {
                Log.w(LOG_TAG, "No se guarda el estado local: no se pudo respaldar el anterior")
                return false
            }
            // A failed backup write stops before the main key is touched, so the previous snapshot
            // stays in place.
            if (!storage.write(BACKUP_KEY, backup)) {
                Log.w(LOG_TAG, "No se guarda el estado local: no se confirmo el respaldo del anterior")
                return false
            }
        }
        if (!storage.write(STORAGE_KEY, sealed)) {
            Log.w(LOG_TAG, "No se guarda el estado local: la escritura no se confirmo")
            return false
        }
        // The next save compares storage against exactly what was written here.
        loadedSnapshot = sealed
        return true
    }

    /**
     * A snapshot carrying this build's header is copied as is. Any other text is sealed whole,
     * header included.
     */
    private fun backupOf(previous: String, activeCipher: LocalStatePayloadCipher): String =
        if (LocalStateEnvelope.isSealed(previous)) {
            previous
        } else {
            LocalStateEnvelope.seal(previous, activeCipher)
        }

    /**
     * True even when the stored snapshot is unreadable or from a newer format.
     */
    override fun hasStoredSnapshot(): Boolean = storage.read(STORAGE_KEY) != null

    private fun storedQuarantine(): List<QuarantinedAssignment> {
        val raw = storage.read(STORAGE_KEY) ?: return emptyList()
        return LocalAppStateCodec.decode(LocalStateEnvelope.open(raw, cipher))
            .quarantinedAssignments
    }

    companion object {
        private const val STORAGE_NAME = "jc_turismo_local_state"

        fun from(context: Context): LocalAppStateStore = LocalAppStateStore(
            storage = SharedPreferencesKeyValueStore(
                context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE),
            ),
            cipher = KeystoreLocalStatePayloadCipher(),
        )
    }
}
