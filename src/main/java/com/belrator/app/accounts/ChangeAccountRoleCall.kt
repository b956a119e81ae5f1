/*
 * Binds an account and a target role into a suspend call that asks AccountCommands to change that
 * account's role by id, returning the cloud result unchanged.
 */
package com.belrator.app.accounts

import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.CloudResult
import com.belrator.app.dashboard.UserRole

internal class ChangeAccountRoleCall(
    private val commands: AccountCommands,
    private val account: AccountRecord,
    private val role: UserRole,
) : suspend () -> CloudResult<Unit> {
    override suspend fun invoke(): CloudResult<Unit> = commands.changeRole(account.id, role)
}
