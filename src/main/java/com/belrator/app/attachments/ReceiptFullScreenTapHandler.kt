/*
 * Resets the shared zoom state to ReceiptZoom.NONE when the user double-taps the full-screen
 * receipt photo.
 */
package com.belrator.app.attachments

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Doble toque: vuelve la foto a su tamaño sin zoom. */
internal class ReceiptFullScreenTapHandler(
    private val zoom: MutableState<ReceiptZoom>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only the double-tap callback is given, so single taps and long presses change nothing.
        detectTapGestures(onDoubleTap = { zoom.value = ReceiptZoom.NONE })
    }
}
