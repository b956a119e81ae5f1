package com.belrator.app.payments

import androidx.compose.runtime.MutableState

import com.belrator.app.cash.CashCommands
import com.belrator.app.cash.CashDenial
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashMessages
import com.belrator.app.cash.CashOutcome
import com.belrator.app.time.AppClock

/**
 * Confirms the given cash handover; a denial is shown as message, otherwise the
 * message is cleared.
 */
internal fun CashChangeAction(
    handover: CashHandover,
    actorAccountId: String,
    tripClosed: Boolean,
    clock: AppClock,
    onCashChange: ((List<CashHandover>) -> CashOutcome) -> CashDenial?,
    deniedMessage: MutableState<String?>,
): () -> Unit = {
    val denial = onCashChange(
        CashCommands.resolve(
            handoverId = handover.id,
            actorAccountId = actorAccountId,
            confirm = true,
            tripClosed = tripClosed,
            nowMillis = clock.now(),
        ),
    )
    deniedMessage.value = denial?.let(CashMessages::text)
}
