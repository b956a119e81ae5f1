// Stand-in for com.google.mlkit.vision.barcode.common.Barcode (ML Kit needs Google Play services):
// a code read by the scanners in stubs/, with its text and format.
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?, val format: Int) {
    companion object {
        const val FORMAT_QR_CODE = 256
        const val FORMAT_PDF417 = 2048
    }
}
