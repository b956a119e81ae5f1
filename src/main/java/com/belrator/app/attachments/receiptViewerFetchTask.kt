/*
 * Fetches a receipt's bytes, decodes them into a bitmap and publishes the image, missing and
 * loading flags for the viewer.
 */
package com.belrator.app.attachments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.ReceiptFetcher

internal suspend fun receiptViewerFetchTask(
    fetcher: ReceiptFetcher,
    tripId: String,
    receiptId: String,
    imagen: MutableState<Bitmap?>,
    faltante: MutableState<Boolean>,
    bajando: MutableState<Boolean>,
) {
    val bytes = fetcher.fetch(tripId, receiptId)
    imagen.value = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    // Both a null fetch and bytes that fail to decode mark the receipt as missing.
    faltante.value = imagen.value == null
    // Loading is cleared only after the image and the missing flag are set.
    bajando.value = false
}
