package com.belrator.app.brand

/**
 * Pipeline de píxeles de la marca de agua: convierte el fondo claro de la
 * imagen de la empresa en transparente escalando la alfa de cada píxel — y su
 * halo de antialiasing — por su luminosidad, dejando intacto el contenido
 * oscuro del logo.
 *
 * Puro (sin Android).
 */
object WatermarkPixels {

    /** Luminosidad mínima (min de R/G/B) que se considera fondo → transparente. */
    const val CLEAR_FROM = 236

    /** Por debajo no se toca el píxel (tinta real del logo). */
    const val FADE_FROM = 200

    /**
     * @return copia de [pixels] (ARGB) con el fondo claro a transparencia.
     */
    fun clearLightBackground(pixels: IntArray): IntArray {
        val out = IntArray(pixels.size)
        for (i in pixels.indices) {
            val c = pixels[i]
            val r = (c ushr 16) and 0xFF
            val g = (c ushr 8) and 0xFF
            val b = c and 0xFF
            // Takes the darkest channel, so a saturated colour with any dark channel is treated as
            // ink.
            val lum = minOf(r, g, b)
            val alpha = when {
                lum >= CLEAR_FROM -> 0
                // Alpha fades linearly. For example, lum 218 keeps half of the original alpha:
                // (236−218)/36.
                lum > FADE_FROM -> (((c ushr 24) and 0xFF) * (CLEAR_FROM - lum)) / (CLEAR_FROM - FADE_FROM)
                else -> (c ushr 24) and 0xFF
            }
            // The colour channels are kept and only the alpha is replaced.
            out[i] = (c and 0x00FFFFFF) or (alpha shl 24)
        }
        return out
    }
}
