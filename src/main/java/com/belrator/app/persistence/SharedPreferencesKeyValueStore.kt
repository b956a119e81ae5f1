/*
 * Backs LocalKeyValueStore with SharedPreferences strings; write uses a synchronous commit, so its
 * result confirms the value was persisted.
 */
package com.belrator.app.persistence

import android.content.SharedPreferences

internal class SharedPreferencesKeyValueStore(
    private val preferences: SharedPreferences,
) : LocalKeyValueStore {
    override fun read(key: String): String? = preferences.getString(key, null)
    override fun write(key: String, value: String): Boolean =
        preferences.edit().putString(key, value).commit()
}
