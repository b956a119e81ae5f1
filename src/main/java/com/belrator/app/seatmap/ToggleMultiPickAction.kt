package com.belrator.app.seatmap

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Switches multi-seat picking on or off. Either way the picked seats start over, so a new pick
 * never inherits seats from an earlier one.
 */
internal class ToggleMultiPickAction(
    private val multiPicking: MutableState<Boolean>,
    private val multiSeats: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        multiPicking.value = !multiPicking.value
        multiSeats.value = emptyList()
    }
}

/** Label of the toggle in the picking panel, which is shown only while picking. */
@Composable
internal fun RowScope.ToggleMultiPickLabel() {
    Text("Cancelar")
}
