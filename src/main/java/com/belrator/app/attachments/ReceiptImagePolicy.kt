package com.belrator.app.attachments

import kotlin.math.roundToInt

/**
 * POLICY PURA de las imágenes de comprobante: cuánto reducir y a
 * qué calidad, decidido en Kotlin puro (sin Bitmap, sin android.*).
 */
object ReceiptImagePolicy {

    /** Tamaño mayor al que se reduce la imagen antes de comprimir. */
    const val MAX_SIDE_PX = 1280

    /** Calidad JPEG al comprimir. */
    const val JPEG_QUALITY = 60

    /** Por debajo de este tamaño el original se guarda tal cual. */
    const val SHRINK_ABOVE_BYTES = 300 * 1024

    /**
     * Factor de sub-muestreo inicial para decodificar [width]x[height]
     * (potencia de 2). SOLO una optimización de memoria para imágenes
     * enormes: el re-escalado fino a [MAX_SIDE_PX] lo deja [scaledSize].
     */
    fun sampleSizeFor(width: Int, height: Int, maxSide: Int = MAX_SIDE_PX): Int {
        // Zero or negative dimensions get no subsampling.
        if (width <= 0 || height <= 0) return 1
        var sample = 1
        val biggest = maxOf(width, height)
        // Stops before the decoded side drops below maxSide: a 5000px side gives sample 2
        // (2500px), since 5000 / 4 = 1250 < 1280.
        while (biggest / (sample * 2) >= maxSide) sample *= 2
        return sample
    }

    /** Tamaño final (lado mayor <= [maxSide]) conservando la proporción.
     *  Si la imagen ya entra, devuelve el tamaño original (no se agranda). */
    fun scaledSize(width: Int, height: Int, maxSide: Int = MAX_SIDE_PX): Pair<Int, Int> {
        val biggest = maxOf(width, height)
        if (biggest <= maxSide) return width to height
        // Example: 4000x3000 at 1280 gives ratio 0.32, so 1280x960; maxOf(1, ...) keeps very thin
        // images from rounding a side to 0.
        val ratio = maxSide.toDouble() / biggest.toDouble()
        val w = maxOf(1, (width * ratio).roundToInt())
        val h = maxOf(1, (height * ratio).roundToInt())
        return w to h
    }

    /** ¿Hay que comprimir? Un archivo chico se guarda como vino. */
    fun needsShrink(sizeBytes: Int): Boolean = sizeBytes > SHRINK_ABOVE_BYTES

    /** Grados que hay que rotar según la orientación EXIF. */
    fun rotationDegrees(exifOrientation: Int): Int = when (exifOrientation) {
        3 -> 180
        6 -> 90
        8 -> 270
        else -> 0 // 1 normal, o 2/4/5/7 espejados que no se usan
    }
}
