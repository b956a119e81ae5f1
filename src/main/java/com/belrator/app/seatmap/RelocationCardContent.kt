package com.belrator.app.seatmap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.app.ui.theme.RutacashShapes

// Relocation card content: a banner for the seat being relocated and a button to cancel the relocation.
private class RelocationCardContent(
    private val relocation: SeatRelocation,
    private val onCancelRelocation: () -> Unit,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(
        cardScope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(
            composer,
            "C1043@56286L610:SeatMapsScreen.kt#28282b",
        )
        // The body runs only when the composer says it must. Otherwise skipToGroupEnd keeps the
        // previous banner and button.
        if (composer.shouldExecute(changed and 0x00000011 != 16, changed and 0x00000001)) {
            if (isTraceInProgress()) {
                traceEventStart(-944746682, changed, -1, "com.belrator.app.seatmap.SeatMapsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SeatMapsScreen.kt:1043)")
            }
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The text comes from the relocation captured at construction, so showing another
                // relocation needs a new instance.
                Text(
                    text = SeatRelocationTexts.banner(relocation),
                    color = MapNavy,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                )
                // The click only calls onCancelRelocation, and the card changes no state itself.
                OutlinedButton(
                    onClick = onCancelRelocation,
                    shape = RutacashShapes.button,
                ) { Text("Cancelar") }
            }
            // Closes the trace opened above, only while tracing is in progress, so start and end
            // stay paired within this branch.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
