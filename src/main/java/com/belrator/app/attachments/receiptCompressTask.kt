/*
 * Suspend wrapper that hands a bitmap to compress and returns its bytes.
 */
package com.belrator.app.attachments

import android.graphics.Bitmap

internal suspend fun receiptCompressTask(imagen: Bitmap): ByteArray = compress(imagen)
