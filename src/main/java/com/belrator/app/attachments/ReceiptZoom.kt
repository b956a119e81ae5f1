package com.belrator.app.attachments

/** Estado de zoom y paneo del visor de comprobantes. */
data class ReceiptZoom(val scale: Float = MIN, val x: Float = 0f, val y: Float = 0f) {

    companion object {
        const val MIN = 1f
        const val MAX = 5f
        val NONE = ReceiptZoom()

        /**
         * Tamaño con el que la imagen se AJUSTA al contenedor (le
         * entra entera). Con dimensiones desconocidas devuelve (0, 0)
         * y [clamp] entonces no permite paneo.
         */
        fun fitted(imageWidth: Int, imageHeight: Int, boxWidth: Int, boxHeight: Int): Pair<Float, Float> {
            if (imageWidth <= 0 || imageHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) return 0f to 0f
            // The smaller ratio makes the whole image fit. For example, a 2000x1000 image in a
            // 1000x1000 box gives a fit of 0.5, so the image is drawn at 1000x500.
            val fit = minOf(boxWidth / imageWidth.toFloat(), boxHeight / imageHeight.toFloat())
            return imageWidth * fit to imageHeight * fit
        }

        /**
         * Un gesto acumulado (pinza + arrastre), ANCLADO al centro:
         * limita la escala a [[MIN]]..[[MAX]] y la traslación a lo que
         * sobra de la imagen según su tamaño real, para que nunca se
         * pueda sacar del visor ni dejar hueco atrás. En [MIN] la
         * traslación es 0.
         */
        fun clamp(
            current: ReceiptZoom,
            zoom: Float,
            panX: Float,
            panY: Float,
            imageWidth: Int,
            imageHeight: Int,
            boxWidth: Int,
            boxHeight: Int,
        ): ReceiptZoom {
            // A NaN, infinite, zero or negative pinch factor counts as 1, so the scale never
            // becomes NaN or drops below zero before clamping.
            val factor = zoom.takeIf { it.isFinite() && it > 0f } ?: 1f
            val newScale = (current.scale * factor).coerceIn(MIN, MAX)
            val fit = fitted(imageWidth, imageHeight, boxWidth, boxHeight)
            // The limit is half of the overflow on each side. At scale 2 the 1000x500 fit allows x
            // within ±500 and y at 0. At MIN the fitted size is never larger than the box, so both
            // limits are 0.
            val maxX = ((fit.first * newScale - boxWidth) / 2f).coerceAtLeast(0f)
            val maxY = ((fit.second * newScale - boxHeight) / 2f).coerceAtLeast(0f)
            return ReceiptZoom(
                scale = newScale,
                x = (current.x + (panX.takeIf { it.isFinite() } ?: 0f))
                    .coerceIn(-maxX, maxX),
                y = (current.y + (panY.takeIf { it.isFinite() } ?: 0f))
                    .coerceIn(-maxY, maxY),
            )
        }
    }
}
