/*
 * Turns pinch and drag gestures on the full-screen receipt into a new ReceiptZoom.
 * ReceiptZoom.clamp combines the current zoom with each gesture's scale change and pan, bounded by
 * the bitmap's size and the view's size.
 */
package com.belrator.app.attachments

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ReceiptFullScreenTransformHandler(
    private val foto: Bitmap,
    private val zoom: MutableState<ReceiptZoom>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Centroid and rotation are ignored, and each event builds on the latest zoom.value, so
        // changes add up across the gesture.
        detectTransformGestures { _, pan, cambio, _ ->
            zoom.value = ReceiptZoom.clamp(
                zoom.value,
                cambio,
                pan.x,
                pan.y,
                foto.width,
                foto.height,
                size.width,
                size.height,
            )
        }
    }
}
