/*
 * Wraps a Firestore listener registration as a Compose effect result, so disposing the effect
 * removes the listener.
 */
package com.belrator.app.platform

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.firestore.ListenerRegistration

private class RegistrationDisposable(private val registration: ListenerRegistration) : DisposableEffectResult {
    override fun dispose() {
        registration.remove()
    }
}
