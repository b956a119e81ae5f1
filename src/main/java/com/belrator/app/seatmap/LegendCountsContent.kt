package com.belrator.app.seatmap

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

// Flow-row content: one legend item per seat legend count.
internal class LegendCountsContent(
    private val legendCounts: List<SeatLegendCount>,
) {
    @Composable
    operator fun invoke(
        flowRowScope: FlowRowScope,
    ) {
        // Items follow list order. An empty list draws nothing.
        for (count in legendCounts) {
            LegendCountItem(count)
        }
    }
}
