package com.belrator.app.platform

import androidx.compose.runtime.DisposableEffectResult

import com.google.firebase.firestore.ListenerRegistration

/** Retira l'escolta de Firestore quan l'efecte surt de la composició. */
class DisposeRegistration(
    private val registration: ListenerRegistration,
) : DisposableEffectResult {
    override fun dispose() {
        // This stops the listener once the effect leaves composition or restarts.
        registration.remove()
    }
}
