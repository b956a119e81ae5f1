package com.belrator.app.seatmap

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * Maps the design space a vehicle is drawn in onto a canvas: a single scale and
 * an origin offset, applied to both axes, so a seat keeps its shape and its
 * position relative to the rest of the cabin.
 */
internal class SeatFrame(val scale: Float, val left: Float, val top: Float) {
    // Both axes use the one scale, so proportions are preserved.
    fun at(x: Float, y: Float): Offset = Offset(left + x * scale, top + y * scale)
    /**
     * Sizes and radii are scaled but never shifted by the origin. With scale 2, size(10, 5)
     * becomes 20×10.
     */
    fun size(w: Float, h: Float): Size = Size(w * scale, h * scale)
    fun radius(r: Float): CornerRadius = CornerRadius(r * scale)
}
