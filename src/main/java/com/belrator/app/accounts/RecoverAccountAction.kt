/*
 * Recovery handler for one account. Each invoke builds a RecoverAccountCall and runs it through
 * runAccountAction with the shared busy, error and one-time-code states, passing the account's
 * full name as owner.
 */
package com.belrator.app.accounts

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.AccountCommands
import kotlinx.coroutines.CoroutineScope

internal class RecoverAccountAction(
    private val account: AccountRecord,
    private val commands: AccountCommands,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val oneTimeCode: MutableState<String?>,
    private val oneTimeCodeOwner: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Takes no argument, unlike the role and state actions, because the call needs only the
        // captured account.
        runAccountAction(
            scope = scope,
            busy = busy,
            errorMessage = errorMessage,
            oneTimeCode = oneTimeCode,
            oneTimeCodeOwner = oneTimeCodeOwner,
            owner = account.fullName,
            call = RecoverAccountCall(commands, account),
        )
    }
}
