package com.belrator.app.cloud

import com.belrator.app.dashboard.UserRole

/**
 * Account administration against the server. Creation, recovery, state and role
 * changes are server callables; the audit read is a direct tenant-scoped query.
 */
interface AccountCommands {
    /** Creates an account and returns the code the server hands back. */
    suspend fun create(firstName: String, lastName: String, phone: String, role: UserRole): CloudResult<String>

    /** Requests recovery of an account's access and returns the server's code. */
    suspend fun recover(accountId: String): CloudResult<String>

    /** Applies a state action to an account; the server's code, if any. */
    suspend fun changeState(accountId: String, action: AccountStateAction): CloudResult<String?>

    /** Assigns a role to an account. */
    suspend fun changeRole(accountId: String, role: UserRole): CloudResult<Unit>

    /** The tenant's account administration audit trail. */
    suspend fun audit(): CloudResult<List<CloudAuditEntry>>
}
