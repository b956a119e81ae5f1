/*
 * Suspend call that asks AccountCommands to recover the captured account by id and returns the
 * resulting string wrapped in a CloudResult.
 */
package com.belrator.app.accounts

import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.CloudResult

internal class RecoverAccountCall(
    private val commands: AccountCommands,
    private val account: AccountRecord,
) : suspend () -> CloudResult<String> {
    override suspend fun invoke(): CloudResult<String> = commands.recover(account.id)
}
