package com.belrator.app.seatmap.dni

import android.content.Context
import android.util.Log
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

/**
 * Reads the PDF417 barcode on the back of a DNI with the Google Play services
 * code scanner.
 */
object DniLiveScanner {

    /**
     * Starts the scanner UI and delivers exactly one result.
     */
    fun scan(context: Context, onResult: (DniLiveResult) -> Unit) {
        // Limiting formats to PDF417 keeps other barcode types from being returned.
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_PDF417)
            .enableAutoZoom()
            .build()

        // A failure to create the client still gives one result and returns before any scan
        // starts.
        val scanner = try {
            GmsBarcodeScanning.getClient(context, options)
        } catch (e: Exception) {
            onResult(DniLiveResult.Unavailable)
            return
        }

        // The task ends in success, cancellation or failure, and each listener reports once, so
        // exactly one result is delivered.
        scanner.startScan()
            .addOnSuccessListener { barcode ->
                onResult(resultOf(barcode.rawValue))
            }
            .addOnCanceledListener { onResult(DniLiveResult.Cancelled) }
            .addOnFailureListener { error ->
                val code = (error as? MlKitException)?.errorCode
                // Only the exception class and error code are logged, not the scanned value.
                Log.w(TAG, "fall\u00f3 el lector en vivo: ${error.javaClass.name} $code")
                onResult(failureResult(code))
            }
    }

    /** A code that parses is a DNI; anything else, including a code with no
     *  value, is NotADni. */
    fun resultOf(rawValue: String?): DniLiveResult {
        // A null raw value skips parsing and becomes NotADni.
        val id = rawValue?.let(ArgentineIdBarcode::parse)
        return if (id != null) DniLiveResult.Read(id) else DniLiveResult.NotADni
    }

    /** Error codes 201, 204 and 13 count as a cancellation; any other failure
     *  means the scanner is unavailable. */
    fun failureResult(errorCode: Int?): DniLiveResult = when (errorCode) {
        // A null code from a non-MlKitException failure falls through to Unavailable.
        201,
        204,
        13,
        -> DniLiveResult.Cancelled

        else -> DniLiveResult.Unavailable
    }

    private const val TAG = "DniLiveScanner"
}
