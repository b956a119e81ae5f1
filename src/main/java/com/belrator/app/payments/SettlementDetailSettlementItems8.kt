package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.layout.MomentFormat
import com.belrator.app.seatmap.SeatAssignmentKey

/** Detail row for each settlement item: label, date (if any) and status text. */
internal fun SettlementDetailSettlementItems(
    items: List<SettlementItem>,
    kind: SettlementDetailKind,
    nameOf: (String) -> String,
    color: Color,
    attachments: AttachmentStore?,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    SettlementDetailRow(
        item.label,
        item.atMillis.takeIf { value -> value > 0 }?.let(MomentFormat::format).orEmpty(),
        item.statusText(kind != SettlementDetailKind.CASH, nameOf),
        item.amount,
        color,
        item.receiptId,
        item.tripId,
        attachments,
    )
}
