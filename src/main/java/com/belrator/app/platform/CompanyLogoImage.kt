package com.belrator.app.platform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.belrator.app.attachments.ReceiptImagePolicy
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

/**
 * Boundary adapter for the company identity logo — decodes and delegates.
 *
 * Headers first, then pixels, subsampled toward [MAX_SIDE_PX] with
 * inSampleSize and scaled in memory with [ReceiptImagePolicy.scaledSize],
 * so the decoded bitmap stays small. The result is PNG encoded as Base64.
 */
object CompanyLogoImage {
    const val MAX_SIDE_PX: Int = 256

    /** Upper bound on the length of the Base64-encoded logo. */
    const val MAX_BASE64_CHARS: Int = 140_000

    /** Candidate sides, largest first; the first one that fits wins. */
    val SIDES = listOf(MAX_SIDE_PX, 192, 128, 96)

    /**
     * Decodes, scales and encodes [uri]. Returns null when the delivered
     * data cannot be encoded within [MAX_BASE64_CHARS] at any of [SIDES],
     * including data that does not decode at all.
     */
    @Throws(FileNotFoundException::class)
    fun encode(context: Context, uri: Uri): String? {
        val headers = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This pass reads only the dimensions and allocates no pixels.
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, headers)
        }
        // Non-positive bounds mean the data did not decode as an image, or no stream was opened.
        if (headers.outWidth <= 0 || headers.outHeight <= 0) return null
        // Decode already subsampled toward the largest side it will be drawn at.
        val decode = BitmapFactory.Options().apply {
            inSampleSize = ReceiptImagePolicy.sampleSizeFor(
                headers.outWidth, headers.outHeight, MAX_SIDE_PX,
            )
        }
        // A second stream is opened because the bounds pass consumed the first.
        val decoded = context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, decode)
        } ?: return null
        // Smaller sides are tried only when a larger one overflows; Base64 turns 3 bytes into 4
        // characters, so 140,000 characters allow about 105,000 PNG bytes.
        for (side in SIDES) {
            val (w, h) = ReceiptImagePolicy.scaledSize(decoded.width, decoded.height, side)
            val scaled = Bitmap.createScaledBitmap(decoded, w, h, true)
            val encoded = ByteArrayOutputStream().use { out ->
                scaled.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.toByteArray()
            }
            val base64 = Base64.encodeToString(encoded, Base64.NO_WRAP)
            if (fits(base64)) return base64
        }
        return null
    }

    /** True when [base64] is within [MAX_BASE64_CHARS]. */
    fun fits(base64: String): Boolean = base64.length <= MAX_BASE64_CHARS
}
