/*
 * Captures a new account's first name, last name, phone and role, then passes them in that order
 * to AccountCommands.create and returns its string result.
 */
package com.belrator.app.accounts

import com.belrator.app.cloud.AccountCommands
import com.belrator.app.cloud.CloudResult
import com.belrator.app.dashboard.UserRole

internal class CreateAccountCall(
    private val commands: AccountCommands,
    private val firstName: String,
    private val lastName: String,
    private val phone: String,
    private val role: UserRole,
) : suspend () -> CloudResult<String> {
    override suspend fun invoke(): CloudResult<String> = commands.create(firstName, lastName, phone, role)
}
