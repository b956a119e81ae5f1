/*
 * Renders the handover at a list index as a PendingHandoverCard. It wires the card's confirm and
 * reject callbacks to state that is shared across rows and passed in at construction. Both
 * callbacks are remembered, so a row keeps the same callback objects across recompositions until
 * one of their keys changes.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.PendingHandoverCard
import com.belrator.app.time.AppClock

// One row of the pending handovers list: a card with confirm and reject actions.
class PendingHandoverItem(
    private val items: List<Any?>,
    private val accountNames: Map<String, String>,
    private val deniedMessage: MutableState<String?>,
    private val onCashChange: (com.belrator.app.cash.CashChange) -> com.belrator.app.cash.CashDenial?,
    private val actorAccountId: String,
    private val tripClosed: Boolean,
    private val clock: AppClock,
    private val rejectingId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry of items must be a CashHandover, or this cast throws.
        val handover = items[index] as CashHandover
        PendingHandoverCard(
            handover = handover,
            accountNames = accountNames,
            onConfirm = remember(deniedMessage, onCashChange, handover, actorAccountId, tripClosed, clock) {
                CashChangeAction(handover, actorAccountId, tripClosed, clock, onCashChange, deniedMessage)
            },
            onReject = remember(deniedMessage, rejectingId, handover) {
                RejectingAction(handover, deniedMessage, rejectingId)
            },
        )
    }
}
