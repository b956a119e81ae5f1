package com.belrator.app.payments

import androidx.compose.runtime.MutableState

/** Opens the account with the given key, or closes it if it is already the open one. */
internal fun OpenAccountToggle(
    key: String,
    openAccount: MutableState<String?>,
): () -> Unit = {
    openAccount.value = if (openAccount.value == key) null else key
}
