package com.belrator.app.cloud

/**
 * Baja un comprobante desde la nube por su id. null = no se pudo obtener.
 */
interface ReceiptFetcher {
  /**
   * Takes no company id, unlike ReceiptCloud.fetch.
   */
  suspend fun fetch(tripId: String, receiptId: String): ByteArray?
}
