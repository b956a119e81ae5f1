/*
 * Draws the body of the relocation card: a column with a banner describing the relocation and an
 * outlined button that reports cancellation through the callback given at construction.
 */
package com.belrator.app.seatmap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.RutacashShapes

// Relocation card content: a banner for the seat being relocated and a button to cancel the relocation.
internal class RelocationCardContent(
    private val relocation: SeatRelocation,
    private val onCancelRelocation: () -> Unit,
) {
    @Composable
    operator fun invoke(
        cardScope: ColumnScope,
    ) {
        // Uses 12dp inner padding and puts 6dp between the banner and the button.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The banner string is built by SeatRelocationTexts from the relocation passed to the
            // constructor.
            Text(
                text = SeatRelocationTexts.banner(relocation),
                color = MapNavy,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
            )
            // The button does nothing itself; any cancel handling is left to onCancelRelocation.
            OutlinedButton(
                onClick = onCancelRelocation,
                shape = RutacashShapes.button,
            ) { Text("Cancelar") }
        }
    }
}
