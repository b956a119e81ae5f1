/*
 * A callback that marks this coach as the one being viewed by writing its id to shared state.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

/** Muestra el coche elegido. */
internal class FleetScreenViewAction(
    private val coach: Coach,
    private val viewingCoachId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        viewingCoachId.value = coach.id
    }
}
