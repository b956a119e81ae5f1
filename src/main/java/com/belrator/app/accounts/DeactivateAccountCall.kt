/*
 * Sends the BAJA state change for an account known only by its id, matching the id that
 * ChangeAccountStateAction stores as the pending deactivation.
 */
package com.belrator.app.accounts

import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.AccountStateAction
import com.belrator.app.cloud.CloudResult

internal class DeactivateAccountCall(
    private val commands: AccountCommands,
    private val targetId: String,
) : suspend () -> CloudResult<String?> {
    override suspend fun invoke(): CloudResult<String?> =
        commands.changeState(targetId, AccountStateAction.BAJA)
}
