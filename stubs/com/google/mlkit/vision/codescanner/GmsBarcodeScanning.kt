// Stand-in for the Google Play services code scanner (com.google.mlkit.vision.codescanner), a
// device feature the host lacks: the camera "sees" the code set in a setting. The setting of each
// format is a Java system property: `belrator.scanner.qr` (a QR code) and `belrator.scanner.pdf417`
// (the PDF417 code on the back of a DNI); `mvn ... -Dbelrator.scanner.qr=...`, or System.setProperty
// in a test. A scan answers the code of the first format asked for that has a setting; with none
// the person closes the scanner (the scan is cancelled). With `belrator.scanner.unavailable` set to
// true the phone has no live scanner: every scan fails as unavailable.
package com.google.mlkit.vision.codescanner

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.barcode.common.Barcode

class GmsBarcodeScannerOptions private constructor(internal val formats: List<Int>) {
    class Builder {
        private var formats = listOf<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = listOf(format) + moreFormats.toList() }

        fun enableAutoZoom() = this

        fun build() = GmsBarcodeScannerOptions(formats)
    }
}

class GmsBarcodeScanner internal constructor(private val options: GmsBarcodeScannerOptions) {
    fun startScan(): Task<Barcode> {
        if (System.getProperty(GmsBarcodeScanning.UNAVAILABLE_SETTING) == "true") {
            return Tasks.forException(MlKitException("Code scanner module unavailable", UNAVAILABLE))
        }
        val seen = options.formats.firstNotNullOfOrNull { format ->
            GmsBarcodeScanning.SETTINGS[format]?.let(System::getProperty)?.let { Barcode(it, format) }
        }
        return if (seen != null) Tasks.forResult(seen) else Tasks.forCanceled()
    }

    private companion object {
        /** ML Kit's error code for a feature that is not available on the phone. */
        const val UNAVAILABLE = 14
    }
}

object GmsBarcodeScanning {
    const val QR_SETTING = "belrator.scanner.qr"
    const val PDF417_SETTING = "belrator.scanner.pdf417"
    const val UNAVAILABLE_SETTING = "belrator.scanner.unavailable"

    internal val SETTINGS = mapOf(Barcode.FORMAT_QR_CODE to QR_SETTING, Barcode.FORMAT_PDF417 to PDF417_SETTING)

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getClient(context: Context, options: GmsBarcodeScannerOptions): GmsBarcodeScanner = GmsBarcodeScanner(options)
}
