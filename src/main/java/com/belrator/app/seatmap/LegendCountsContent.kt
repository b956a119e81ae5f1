package com.belrator.app.seatmap

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Flow-row content: one legend item per seat legend count.
private class LegendCountsContent(
    private val legendCounts: List<SeatLegendCount>,
) : (FlowRowScope, Composer, Int) -> Unit {
    override fun invoke(
        flowRowScope: FlowRowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(
            composer,
            "C*1022@55080L19:SeatMapsScreen.kt#28282b",
        )
        // The body runs only when the composer says it must. Otherwise skipToGroupEnd keeps the
        // items from the previous composition.
        if (composer.shouldExecute(changed and 0x00000011 != 16, changed and 0x00000001)) {
            if (isTraceInProgress()) {
                traceEventStart(1489832676, changed, -1, "com.belrator.app.seatmap.SeatMapsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SeatMapsScreen.kt:1022)")
            }
            // Items follow list order. An empty list draws nothing but still opens and closes the
            // trace.
            for (count in legendCounts) {
                LegendCountItem(count, composer, 0)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
