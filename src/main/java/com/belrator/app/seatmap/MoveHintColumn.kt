/*
 * Renders the card content shown while a passenger's seat change is pending. It shows a prompt
 * naming the origin seat and a cancel button. The button sets the shared moving-from state to null
 * through ClearMovingFromAction.
 */
package com.belrator.app.seatmap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.app.ui.theme.RutacashShapes

/**
 * Card content shown while a passenger is being moved to another seat.
 */
internal class MoveHintColumn(
    val origin: SeatAssignmentKey,
    val movingFromState: MutableState<SeatAssignmentKey?>,
) {
    /**
     * remember has no key here, so the click action built at first composition is kept across
     * recompositions and holds the movingFromState passed at that time.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope,
    ) {
        // The 12dp padding sits inside the card, and the 6dp spacing separates the prompt from the
        // button.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
                // The prompt interpolates origin.seatNumber and tells the user they may switch
                // decks before tapping the destination seat.
                Text(
                    "Cambio de asiento: tocá la butaca libre a la que pasás al pasajero de la ${origin.seatNumber}. " +
                        "Podés cambiar de piso antes de tocarla.",
                    color = MapNavy,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Escape hatch without completing a move.
                OutlinedButton(
                    onClick = remember { ClearMovingFromAction(movingFromState) },
                    shape = RutacashShapes.button,
                ) { Text("Cancelar") }
        }
    }
}
