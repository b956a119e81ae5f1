package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState

/**
 * Leaves multi-seat picking and clears the picked seats.
 */
internal class ResetMultiPickAction(
    val multiPickingState: MutableState<Boolean>,
    val multiSeatsState: MutableState<List<String>>,
) : () -> Unit {
    /**
     * Both are reset together so a later multi-pick never starts with stale seats.
     */
    override fun invoke() {
        multiPickingState.value = false
        multiSeatsState.value = emptyList()
    }
}
