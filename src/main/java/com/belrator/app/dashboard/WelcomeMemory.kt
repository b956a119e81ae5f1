/*
 * Remembers which account ids have already seen the welcome, kept as one `|`-joined string under a
 * single key of a LocalKeyValueStore. Both seen and markSeen re-read and re-parse that string
 * through ids(), and from backs the store with private SharedPreferences.
 */
package com.belrator.app.dashboard

import android.content.Context
import com.belrator.app.persistence.LocalKeyValueStore

/**
 * Recuerda qué cuentas ya vieron la bienvenida, en este celular.
 *
 * Guarda un identificador por cuenta, separados por `|`.
 */
class WelcomeMemory(private val storage: LocalKeyValueStore) {

    fun seen(accountId: String): Boolean = accountId in ids()

    fun markSeen(accountId: String) {
        // Blank ids are ignored and already-seen ids are skipped, so marking twice writes nothing.
        if (accountId.isBlank() || seen(accountId)) return
        storage.write(KEY, (ids() + accountId).joinToString("|"))
    }

    private fun ids(): Set<String> =
        storage.read(KEY).orEmpty().split('|').filter(String::isNotBlank).toSet()

    companion object {
        private const val KEY = "vistas"

        fun from(context: Context): WelcomeMemory {
            val preferences = context.getSharedPreferences(
                "rutacash_bienvenida",
                Context.MODE_PRIVATE,
            )
            return WelcomeMemory(
                object : LocalKeyValueStore {
                    override fun read(key: String): String? = preferences.getString(key, null)
                    override fun write(key: String, value: String): Boolean =
                        preferences.edit().putString(key, value).commit()
                },
            )
        }
    }
}
