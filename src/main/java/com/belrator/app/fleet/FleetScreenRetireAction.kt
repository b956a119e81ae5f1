/*
 * Flips the coach's retired flag through CoachRegistry and applies the outcome to shared state.
 */
package com.belrator.app.fleet

import androidx.compose.runtime.MutableState

/** Baja / reactiva el autocar. */
internal class FleetScreenRetireAction(
    private val coaches: List<Coach>,
    private val coach: Coach,
    private val onCoachesChange: (List<Coach>) -> Unit,
    private val deniedMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // On Denied the list is left as it is and the reason's text is shown.
        when (val r = CoachRegistry.setRetired(coaches, coach.id, !coach.retired)) {
            is CoachResult.Applied -> {
                onCoachesChange(r.coaches)
                // Clears any earlier denial once a change succeeds.
                deniedMessage.value = null
            }
            is CoachResult.Denied -> deniedMessage.value = CoachMessages.text(r.reason)
        }
    }
}
