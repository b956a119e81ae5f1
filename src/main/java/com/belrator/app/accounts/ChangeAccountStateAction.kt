/*
 * Routes a state change for one account. Deactivation (BAJA) is not sent right away; it is only
 * recorded as the pending deactivation id. Every other action runs through runAccountAction, with
 * the account's full name as owner.
 */
package com.belrator.app.accounts

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.AccountStateAction
import kotlinx.coroutines.CoroutineScope

internal class ChangeAccountStateAction(
    private val account: AccountRecord,
    private val pendingDeactivationId: MutableState<String?>,
    private val commands: AccountCommands,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val oneTimeCode: MutableState<String?>,
    private val oneTimeCodeOwner: MutableState<String?>,
) : (AccountStateAction) -> Unit {

    override fun invoke(action: AccountStateAction) {
        // BAJA only stores this account's id and sends no request here. DeactivateAccountCall is
        // what issues the same BAJA change by bare id.
        if (action == AccountStateAction.BAJA) {
            pendingDeactivationId.value = account.id
        } else {
            // The owner passed here is the account's full name, alongside the shared one-time-code
            // states.
            runAccountAction(
                scope = scope,
                busy = busy,
                errorMessage = errorMessage,
                oneTimeCode = oneTimeCode,
                oneTimeCodeOwner = oneTimeCodeOwner,
                owner = account.fullName,
                call = ChangeAccountStateCall(commands, account, action),
            )
        }
    }
}
