package com.belrator.app.seatmap

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Acción para desplazarse a la leyenda.
 */
class ScrollToLegendAction(
    private val listState: LazyListState,
    private val scrollItems: List<SeatMapScrollItem>
) {
    /** Ejecuta el scroll animado a la leyenda. */
    suspend operator fun invoke(scope: CoroutineScope) {
        // indexOf finds the first Legend entry by equality. It returns -1 when the list has no
        // Legend.
        val legendIndex = scrollItems.indexOf(SeatMapScrollItem.Legend)
        listState.animateScrollToItem(legendIndex)
    }
}
