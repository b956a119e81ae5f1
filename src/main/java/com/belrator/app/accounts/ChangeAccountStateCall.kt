/*
 * Wraps a state change for one account as a suspend call that sends the account id and action to
 * AccountCommands.changeState and returns its nullable-string result as is.
 */
package com.belrator.app.accounts

import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.AccountStateAction
import com.belrator.app.cloud.CloudResult

internal class ChangeAccountStateCall(
    private val commands: AccountCommands,
    private val account: AccountRecord,
    private val action: AccountStateAction,
) : suspend () -> CloudResult<String?> {
    override suspend fun invoke(): CloudResult<String?> = commands.changeState(account.id, action)
}
