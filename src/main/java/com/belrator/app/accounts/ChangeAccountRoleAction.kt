/*
 * Builds the role-change handler for one account. Each invoke wraps the chosen role in a
 * ChangeAccountRoleCall and hands it to runAccountAction, along with the shared busy, error and
 * one-time-code states.
 */
package com.belrator.app.accounts

import androidx.compose.runtime.MutableState
import com.belrator.app.cloud.AccountCommands
import com.belrator.app.dashboard.UserRole
import kotlinx.coroutines.CoroutineScope

internal class ChangeAccountRoleAction(
    private val commands: AccountCommands,
    private val account: AccountRecord,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val oneTimeCode: MutableState<String?>,
    private val oneTimeCodeOwner: MutableState<String?>,
) : (UserRole) -> Unit {
    override fun invoke(role: UserRole) {
        // Unlike the state and recover actions, this passes no owner, so runAccountAction uses its
        // default for that parameter.
        runAccountAction(
            scope = scope,
            busy = busy,
            errorMessage = errorMessage,
            oneTimeCode = oneTimeCode,
            oneTimeCodeOwner = oneTimeCodeOwner,
            call = ChangeAccountRoleCall(commands, account, role),
        )
    }
}
