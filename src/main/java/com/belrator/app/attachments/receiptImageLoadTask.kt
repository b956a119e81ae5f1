/*
 * Suspend wrapper that loads a receipt bitmap from a Uri, or null when readReceiptImage gives
 * none.
 */
package com.belrator.app.attachments

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

internal suspend fun receiptImageLoadTask(
    context: Context,
    uri: Uri,
): Bitmap? = readReceiptImage(context, uri)
