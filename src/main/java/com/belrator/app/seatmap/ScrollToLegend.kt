package com.belrator.app.seatmap

import androidx.compose.foundation.lazy.LazyListState

/** Animates the list so that the Legend item comes into view. */
suspend fun scrollToLegend(
    listState: LazyListState,
    scrollItems: List<SeatMapScrollItem>,
) {
    // The index comes from scrollItems, so the list must show these same items in the same order.
    listState.animateScrollToItem(scrollItems.indexOf(SeatMapScrollItem.Legend))
}
