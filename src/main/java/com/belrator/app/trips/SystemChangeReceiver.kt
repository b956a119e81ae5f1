/*
 * Passes the date state and refresh counter to refreshAndReschedule whenever a broadcast whose
 * action is in TripDateRefreshPolicy's observed set arrives.
 */
package com.belrator.app.trips

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** Refreshes the current trip date when an observed system broadcast arrives. */
class SystemChangeReceiver internal constructor(
    private val currentDate: MutableState<LocalDate>,
    private val refreshToken: MutableIntState
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent gives a null action, which only passes if the observed set contains null.
        if (TripDateRefreshPolicy.observedSystemActions.contains(intent?.action)) {
            refreshAndReschedule(currentDate, refreshToken)
        }
    }

}
