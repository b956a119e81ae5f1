/*
 * Ties a Firestore listener to a Compose effect, so disposing the effect removes the listener.
 */
package com.belrator.app.pc

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.firestore.ListenerRegistration

private class ListenerDisposable(
    private val listener: ListenerRegistration
) : DisposableEffectResult {
    override fun dispose() {
        listener.remove()
    }
}
