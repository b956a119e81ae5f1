package com.belrator.app.ui.theme

import android.content.Context
import com.belrator.app.persistence.LocalKeyValueStore

/**
 * Guarda y lee la PREFERENCIA de apariencia, no el tema resuelto: la
 * misma preferencia "Automático" significa claro u oscuro según el
 * teléfono. Un valor guardado desconocido vuelve al predeterminado.
 */
class AppearanceStore(private val storage: LocalKeyValueStore) {
    fun read(): AppearanceMode = storage.read(KEY)
        ?.let { raw -> AppearanceMode.entries.firstOrNull { it.name == raw } }
        ?: Appearance.default

    /**
     * Stores the constant name, so renaming a constant resets saved choices to the default.
     */
    fun write(mode: AppearanceMode): Boolean = storage.write(KEY, mode.name)

    companion object {
        private const val KEY = "apariencia"

        fun from(context: Context): AppearanceStore {
            // A preferences file of its own, private to the app.
            val sharedPreferences = context.getSharedPreferences("rutacash_apariencia", Context.MODE_PRIVATE)
            return AppearanceStore(
                object : LocalKeyValueStore {
                    override fun read(key: String): String? = sharedPreferences.getString(key, null)

                    // commit() writes synchronously and reports success, which write() returns to
                    // the caller.
                    override fun write(key: String, value: String): Boolean = sharedPreferences.edit().putString(key, value).commit()
                },
            )
        }
    }
}
