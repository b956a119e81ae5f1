/*
 * Binds a password change to one stored account, so callers supply only the three password
 * strings.
 */
package com.belrator.app

import com.belrator.app.accounts.AccountRecord
import com.belrator.app.cloud.CloudResult
import com.belrator.app.cloud.CloudSessionRepository

class ChangeOwnPasswordAction(
    private val cloud: CloudSessionRepository,
    private val account: AccountRecord
) {
    /**
     * Adds the account's username and returns the repository's result unchanged; nothing here
     * compares the new and confirmation passwords.
     */
    suspend operator fun invoke(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ): CloudResult<Unit> = cloud.changeOwnPassword(
        account.username,
        currentPassword,
        newPassword,
        confirmPassword
    )
}
