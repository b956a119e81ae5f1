package com.belrator.app.seatmap

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the button that continues with the picked seats.
 */
internal class ContinueButtonLabel(
    val picked: List<SeatAssignmentKey>,
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope,
    ) {
                // The singular form is used only for exactly one seat; 0 and 2 or more use
                // "asientos".
                Text(
                    "Seguir con ${picked.size} ${if (picked.size == 1) "asiento" else "asientos"}",
                )
    }
}
