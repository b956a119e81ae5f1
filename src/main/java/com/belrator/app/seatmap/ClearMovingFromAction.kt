package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState

/**
 * Clears the seat whose passenger is being moved.
 */
internal class ClearMovingFromAction(
    val movingFromState: MutableState<SeatAssignmentKey?>,
) : () -> Unit {
    /**
     * Only the origin is forgotten; no seat or passenger changes here.
     */
    override fun invoke() {
        movingFromState.value = null
    }
}
