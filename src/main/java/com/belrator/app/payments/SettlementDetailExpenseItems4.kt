package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.expenses.TripExpense
import com.belrator.app.layout.MomentFormat

/**
 * Detail row for each expense: concept and payment method as title, and the non-blank details
 * (description, supplier, place, date, missing receipt) joined as subtitle.
 */
internal fun SettlementDetailExpenseItems(
    items: List<TripExpense>,
    color: Color,
    attachments: AttachmentStore?,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val title = buildString {
        // The title reads "<concept> · efectivo" for cash and "<concept> · transferencia"
        // otherwise.
        append(item.concept.displayName)
        append(" · ")
        // Any expense that is not cash is labelled as a transfer.
        append(if (item.isCash) "efectivo" else "transferencia")
    }
    val details = listOf(
        item.description,
        item.supplier,
        item.place,
        item.atMillis.takeIf { value -> value > 0 }?.let(MomentFormat::format).orEmpty(),
        if (item.hasNoReceipt) "Sin comprobante" else "",
    ).filter { it.isNotBlank() }.joinToString(" · ")
    SettlementDetailRow(title, details, "", item.amount, color, item.receiptId, item.tripId, attachments)
}
