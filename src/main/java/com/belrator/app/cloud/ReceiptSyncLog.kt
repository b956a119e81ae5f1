package com.belrator.app.cloud

import android.content.Context
import com.belrator.app.persistence.LocalKeyValueStore

/**
 * Registro de idempotencia de comprobantes: los IDs que YA viajaron a la nube, por compañía
 * ("comprobantes|{c}"). Es lo que evita re-subir cada comprobante en cada pasada de
 * sincronización.
 */
class ReceiptSyncLog(private val storage: LocalKeyValueStore) {
  /** IDs de comprobantes ya subidos en esta compañía. */
  fun ids(companyId: String): Set<String> =
    storage.read(key(companyId))?.split(',')?.filter { it.isNotBlank() }?.toSet().orEmpty()

  /**
   * Rewrites the whole set, so re-adding an id changes nothing: "a,b" plus "b" stays "a,b", and
   * plus "c" becomes "a,b,c". Returns the write result.
   */
  fun add(companyId: String, receiptId: String): Boolean =
    storage.write(key(companyId), (ids(companyId) + receiptId).joinToString(","))

  private fun key(companyId: String) = "comprobantes|$companyId"

  companion object {
    fun from(context: Context): ReceiptSyncLog {
      val prefs = context.getSharedPreferences("rutacash_comprobantes", Context.MODE_PRIVATE)
      return ReceiptSyncLog(object : LocalKeyValueStore {
        override fun read(key: String) = prefs.getString(key, null)
        // commit() writes synchronously and reports success, which add() returns.
        override fun write(key: String, value: String) = prefs.edit().putString(key, value).commit()
      })
    }
  }
}
