/*
 * Effect cleanup that clears the context trip by reporting null when disposed.
 */
package com.belrator.app.trips

import androidx.compose.runtime.DisposableEffectResult

class ContextTripDisposable(
    private val onContextTripChanged: (Trip?) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onContextTripChanged(null)
    }
}
