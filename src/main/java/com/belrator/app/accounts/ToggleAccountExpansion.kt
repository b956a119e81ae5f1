/*
 * Toggles which account row is expanded and clears any error message each time.
 */
package com.belrator.app.accounts

import androidx.compose.runtime.MutableState

internal class ToggleAccountExpansion(
    private val account: AccountRecord,
    private val expandedAccountId: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only one id is held. Invoking on the open account sets it to null; otherwise this
        // account replaces whichever was open, so opening B while A is expanded closes A.
        expandedAccountId.value =
            if (expandedAccountId.value == account.id) null else account.id
        errorMessage.value = null
    }
}
