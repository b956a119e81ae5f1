/*
 * Effect cleanup for the current trip date. On dispose it detaches the lifecycle observer and
 * unregisters the system broadcast receiver, so neither keeps firing after the effect ends.
 */
package com.belrator.app.trips

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class CurrentTripDateDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val context: Context,
    private val systemChangeReceiver: SystemChangeReceiver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        context.unregisterReceiver(systemChangeReceiver)
    }
}
