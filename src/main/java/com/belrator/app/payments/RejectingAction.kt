package com.belrator.app.payments

import androidx.compose.runtime.MutableState

import com.belrator.app.cash.CashHandover

/** Clears any denial message and starts rejecting the given handover. */
internal fun RejectingAction(
    handover: CashHandover,
    deniedMessage: MutableState<String?>,
    rejectingId: MutableState<String?>,
): () -> Unit = {
    deniedMessage.value = null
    rejectingId.value = handover.id
}
