package com.belrator.app.seatmap

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls the list so that seat row [rowIndex] sits in the upper half of the screen, above the seat
 * sheet, unless it already does. The index is looked up in [scrollItems], so the list must show
 * these same items in the same order.
 */
internal fun bringRowIntoView(
    scrollItems: List<SeatMapScrollItem>,
    scope: CoroutineScope,
    listState: LazyListState,
    rowIndex: Int,
) {
    val index = scrollItems.indexOf(SeatMapScrollItem.Row(rowIndex))
    if (index < 0) return
    val layout = listState.layoutInfo
    val shown = layout.visibleItemsInfo.firstOrNull { it.index == index }
    val middle = (layout.viewportStartOffset + layout.viewportEndOffset) / 2
    if (shown != null && shown.offset >= layout.viewportStartOffset && shown.offset + shown.size <= middle) return
    scope.launch { listState.animateScrollToItem(index) }
}
