package com.belrator.app.cloud

import android.content.Context
import com.belrator.app.persistence.LocalKeyValueStore

/**
 * Guarda el último sello de la empresa en el almacenamiento local. El sello se
 * guarda atado a la usuaria que lo leyó: para otra usuaria no se recupera.
 */
class SealMemory(private val storage: LocalKeyValueStore) {

    fun remember(userId: String, seal: RememberedSeal) {
        val value = "${seal.companyId}|${seal.accountId}"
        // Stored as "user|company|account". Writes only when that text differs, so repeating the
        // same seal skips a commit.
        if (storage.read(KEY) != "$userId|$value") storage.write(KEY, "$userId|$value")
    }

    /** El último sello conocido para esta usuaria; null si no hay o es de otra. */
    fun recall(userId: String): RememberedSeal? {
        // Any split other than exactly three parts returns null, e.g. when an id contains '|'.
        val (storedUser, company, account) = storage.read(KEY)?.split('|')
            ?.takeIf { it.size == 3 } ?: return null
        if (storedUser != userId) return null
        if (company.isBlank() || account.isBlank()) return null
        return RememberedSeal(companyId = company, accountId = account)
    }

    /** Olvida el sello recordado. */
    fun forget() {
        // Writes only when something is stored. The key is left holding an empty string rather
        // than removed.
        if (!storage.read(KEY).isNullOrEmpty()) storage.write(KEY, "")
    }

    companion object {
        private const val KEY = "sello"

        /** La memoria de sellos sobre las preferencias locales del contexto de la app. */
        fun from(context: Context): SealMemory {
            val preferences = context.getSharedPreferences("rutacash_sesion", Context.MODE_PRIVATE)
            return SealMemory(
                object : LocalKeyValueStore {
                    override fun read(key: String): String? = preferences.getString(key, null)

                    // commit() writes synchronously and reports success; remember ignores the
                    // result.
                    override fun write(key: String, value: String): Boolean =
                        preferences.edit().putString(key, value).commit()
                },
            )
        }
    }
}
