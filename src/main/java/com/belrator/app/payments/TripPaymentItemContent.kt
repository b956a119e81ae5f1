/*
 * Emits one lazy-list row per seat account summary, each drawn as a PaymentSummaryCard. The rows
 * never change payment data themselves. Their callbacks write into MutableState holders owned by
 * the caller, which decide the expanded row, the selected row and the pending cancel or void
 * target. Each action clears the rejected message before it sets its target.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.belrator.app.attachments.AttachmentStore

internal fun LazyListScope.tripPaymentItems(
    summaries: List<SeatAccountSummary>,
    purchaseSeatsOf: Map<String, List<PaymentRecord>>,
    canVoidAny: Boolean,
    canCollect: Boolean,
    canVoidOwn: Boolean,
    actorAccountId: String?,
    attachments: AttachmentStore?,
    accountNames: Map<String, String>,
    openKeyState: MutableState<String?>,
    rejectedMessageState: MutableState<String?>,
    selectedKeyState: MutableState<String?>,
    saleToCancelState: MutableState<SeatAccountSummary?>,
    paymentToVoidState: MutableState<PaymentRecord?>,
) {
    items(summaries) { summary ->
        val purchases = purchaseSeatsOf[summary.listKey].orEmpty()
        // One shared key means at most one card is expanded at a time.
        val expanded = openKeyState.value == summary.listKey
        // Cancelling is offered only for sales with recorded payments that cover at most one seat
        val canCancelSale = canVoidAny &&
            summary.history.isNotEmpty() &&
            purchases.size <= 1
        // Tapping the open card sets the key to null and collapses it, while tapping another card
        // moves the key there and closes the previous one.
        val toggleExpanded = {
            openKeyState.value = if (openKeyState.value == summary.listKey) {
                null
            } else {
                summary.listKey
            }
        }
        // Only the row key is stored here, and the caller reads selectedKeyState to act on it.
        val collectPayment = {
            rejectedMessageState.value = null
            selectedKeyState.value = summary.listKey
        }
        val cancelSale = {
            rejectedMessageState.value = null
            saleToCancelState.value = summary
        }
        // The card passes back the exact PaymentRecord chosen, which is kept whole rather than by
        // key.
        val voidPayment = { payment: PaymentRecord ->
            rejectedMessageState.value = null
            paymentToVoidState.value = payment
        }

        PaymentSummaryCard(
            summary = summary,
            purchaseSeats = purchases,
            expanded = expanded,
            onToggleExpanded = toggleExpanded,
            canCollect = canCollect,
            onCollectPayment = collectPayment,
            canVoidAny = canVoidAny,
            canVoidOwn = canVoidOwn,
            actorAccountId = actorAccountId,
            attachments = attachments,
            canCancelSale = canCancelSale,
            onCancelSale = cancelSale,
            onVoidPayment = voidPayment,
            accountNames = accountNames,
        )
    }
}
