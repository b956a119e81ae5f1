// Stand-in for ML Kit's barcode scanning (com.google.mlkit.vision.barcode), which needs Google Play
// services: the codes of a picture are read with ZXing (com.google.zxing:core).
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class BarcodeScannerOptions private constructor(internal val formats: List<Int>) {
    class Builder {
        private var formats = listOf<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = listOf(format) + moreFormats.toList() }

        fun build() = BarcodeScannerOptions(formats)
    }
}

class BarcodeScanner internal constructor(private val options: BarcodeScannerOptions) : AutoCloseable {
    /** Every code of [image] in the formats asked for. */
    fun process(image: InputImage): Task<List<Barcode>> {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val picture = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to options.formats.mapNotNull(ZXING::get),
            DecodeHintType.TRY_HARDER to true,
        )
        val found = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(picture, hints).toList()
        } catch (_: NotFoundException) {
            emptyList()
        }
        // The task is finished when returned, unlike ML Kit, which scans asynchronously.
        return Tasks.forResult(
            found.map { result -> Barcode(result.text, ZXING.entries.first { it.value == result.barcodeFormat }.key) },
        )
    }

    override fun close() = Unit

    private companion object {
        /**
         * Only QR and PDF417 map to ZXing in this stub, so other requested formats are dropped,
         * unlike ML Kit, which reads them too.
         */
        val ZXING = mapOf(Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE, Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417)
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}
